/*
 * Covers plain file work for the SDK: finding and deleting files by name prefix and suffix,
 * recursive deletes, moves and copies, reading whole streams into memory, HTTP downloads with an
 * optional MD5 check, and reading asset text files line by line. Failures mostly become null or
 * false results rather than exceptions, and streams and connections are closed in finally blocks
 * through close and closeUrlConnection. Downloads and copies hold the whole file in memory before
 * writing it out.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.constant.Constant;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * File helpers of the SDK.
 */
public class FileUtils {

	/**
	 * Path of the first file in dir whose name starts with prefix and ends with suffix, or null.
	 */
	public static String getFilePath(String dir, String prefix, String suffix) {
		// listFiles gives null when dir is missing or not a folder, and the result is then null;
		// the first match follows the listing order of the file system.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix)) {
					return f.getAbsolutePath();
				}
			}
		}
		return null;
	}

	/** Closes the stream, ignoring a failure; null is skipped. */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				// already closed or broken: nothing left to release
			}
		}
	}

	public static void closeUrlConnection(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
	}

	/** All bytes of the stream. */
	public static byte[] getInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until read reports no more bytes, 8 KB at a time; the stream stays open, and
		// callers close it.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/** Deletes the files in dir named prefix...suffix, except the one named except. */
	public static void deleteFile(String dir, String prefix, String suffix, String except) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				// except must match the whole name; an except of null spares no file.
				if (name.startsWith(prefix) && name.endsWith(suffix) && !name.equals(except)) {
					f.delete();
				}
			}
		}
	}

	/** Deletes the optimized dex files kept for a jar in the SDK's dex folder. */
	public static void deleteDex(String prefix, String suffix, String except) {
		// Files in the dex folder whose names start with prefix and end with suffix are removed,
		// keeping only the one named except.
		deleteFile(Constant.getPath("dex"), prefix, suffix, except);
	}

	public static void deleteAllFile(String path) {
		if (path != null) {
			deleteAllFile(new File(path));
		}
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void deleteAllFile(File file) {
		// Children go first because File.delete fails on a folder that is not empty; a plain file
		// has no listing, so only the file itself is deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteAllFile(f);
			}
		}
		file.delete();
	}

	/** Moves from to to, replacing what is there. */
	public static void renameFile(String from, String to) {
		File target = new File(to);
		// The old file at to is deleted before the move, and the result of renameTo is not
		// checked.
		target.getParentFile().mkdirs();
		target.delete();
		new File(from).renameTo(target);
	}

	/**
	 * Downloads url to dir/name and returns the file's path; null on failure, with the reason
	 * ("down_ex") put in dlMap.
	 */
	public static String downSingleFile(String url, String dir, String name, HashMap dlMap) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 is recorded as, for example, "http 404", and nothing is
			// written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				XyUtil.putValueToMap(dlMap, "down_ex", "http " + conn.getResponseCode());
				return null;
			}
			new File(dir).mkdirs();
			File file = new File(dir, name);
			// The whole body is read before the file is opened, so a failed read leaves no new
			// file behind.
			byte[] data = getInputStream(conn.getInputStream());
			out = new FileOutputStream(file);
			out.write(data);
			return file.getAbsolutePath();
		} catch (Exception e) {
			// The exception's class is recorded, for a connect timeout after 15 s or a read
			// timeout after 30 s among other failures.
			XyUtil.putValueToMap(dlMap, "down_ex", e.getClass());
			return null;
		} finally {
			close(out);
			closeUrlConnection(conn);
		}
	}

	/**
	 * Downloads url to savePath; with checkMd5 and an md5 given, a file whose MD5 differs is
	 * deleted. Whether savePath holds the file afterwards.
	 */
	public static boolean downFileAndVerifyWithMd5(String url, String savePath, String md5, boolean checkMd5) {
		File file = new File(savePath);
		// Saves into the folder of savePath under its file name, keeping no failure record.
		String path = downSingleFile(url, file.getParent(), file.getName());
		if (path == null) {
			return false;
		}
		// Without checkMd5, or with an empty md5, any downloaded file counts as good.
		if (checkMd5 && !StringUtils.isNull(md5)) {
			try (InputStream in = new FileInputStream(file)) {
				byte[] digest = MessageDigest.getInstance("MD5").digest(getInputStream(in));
				// Hex is padded to 32 digits so a digest starting with zero bytes still matches,
				// and case is ignored when comparing with the given md5.
				if (!md5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest)))) {
					file.delete();
					return false;
				}
			} catch (Exception e) {
				// A failure to read or hash the file also deletes it and reports false.
				file.delete();
				return false;
			}
		}
		return true;
	}

	/** downSingleFile without a record of the failure. */
	public static String downSingleFile(String url, String dir, String name) {
		return downSingleFile(url, dir, name, null);
	}

	/** Copies from to to, replacing what is there; false when it fails. */
	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File target = new File(to);
			// Missing parent folders of the target are made before the copy.
			target.getParentFile().mkdirs();
			in = new FileInputStream(from);
			out = new FileOutputStream(target);
			out.write(getInputStream(in));
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** The lines of the host's asset text file; null when there is none. */
	public static List<String> getAssetsTxtFileListInfo(String assetName) {
		BufferedReader reader = null;
		try {
			// Reads from the package context's assets as UTF-8; a missing asset or a read error
			// gives null, and an empty file gives an empty list.
			reader = new BufferedReader(new InputStreamReader(Constant.getPackageContext().getAssets().open(assetName), "UTF-8"));
			List<String> lines = new ArrayList<String>();
			for (String line; (line = reader.readLine()) != null;) {
				lines.add(line);
			}
			return lines;
		} catch (Exception e) {
			return null;
		} finally {
			close(reader);
		}
	}
}

/*
 * Extracts zip archives into a folder, either from a file path or from an app asset that is first
 * copied into the cache folder. Both routes stream entries through copy, which closes the output
 * it is given. Both report failure as null instead of throwing, and the names of written files
 * come back in archive order.
 */
package cn.com.xy.sms.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded zip files.
 */
public class ZipUtils {

	/**
	 * Unpacks zipFile into destDir (a folder path ending with a separator) and returns the names
	 * of the files written, relative to destDir; null when the zip can't be read.
	 */
	public static List<String> unzip(String zipFile, String destDir) {
		List<String> names = new ArrayList<String>();
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipFile));
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				File f = new File(destDir, e.getName());
				// An entry whose canonical path is not inside destDir, such as "../x", is skipped
				// and not listed. The added separator also makes a sibling folder like "dest2"
				// fail the check against "dest".
				if (!f.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
					continue;
				}
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parent folders are created first because file entries can arrive without their
				// directory entries.
				f.getParentFile().mkdirs();
				// copy closes only the file stream and leaves the zip stream open, so getNextEntry
				// can go on to the next entry.
				copy(in, new FileOutputStream(f));
				names.add(e.getName());
			}
			return names;
		} catch (Exception e) {
			// Any failure, even after some files were written, gives null, and files already
			// written stay on disk.
			return null;
		} finally {
			FileUtils.close(in);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buf = new byte[8192];
			// Stops when read reports end of stream with -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}

	/** unzip for a zip in the context's assets; null when there is none. */
	public static List<String> unzipAsset(Context context, String assetName, String destDir) {
		// The temporary copy is named after the asset in the cache folder and is deleted in
		// finally, whether or not unzip succeeds.
		File temp = new File(context.getCacheDir(), assetName);
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			copy(in, new FileOutputStream(temp));
			return unzip(temp.getAbsolutePath(), destDir);
		} catch (Exception e) {
			return null;
		} finally {
			FileUtils.close(in);
			temp.delete();
		}
	}
}

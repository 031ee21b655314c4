/*
 * Compresses and restores byte arrays with zlib-wrapped Deflater and Inflater streams, copying
 * output in 8192-byte chunks into a growing buffer. Both methods return null for null or empty
 * input, and also when the stream fails, because the exception is only printed and the result
 * stays null. decompress reads what compress writes since both keep the default zlib header.
 */
package com.lorleza.geek.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compress data util, include compress and decompress.
 *
 * @see Deflater
 */
public final class Compressor {
	public static byte[] compress(byte[] bytes) {
		byte[] result = null;
		if (bytes != null && bytes.length > 0) {
			// Calling finish() before the loop is what lets finished() turn true once all input is
			// flushed; without it deflate would keep returning 0 and the loop would not end.
			Deflater compressor = new Deflater();
			compressor.setLevel(Deflater.BEST_COMPRESSION);
			compressor.setInput(bytes);
			compressor.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				while(!compressor.finished()) {
					int i = compressor.deflate(buf);
					out.write(buf, 0, i);
				}
				result = out.toByteArray();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			compressor.end();
			return result;
		}

		return null;
	}

	public static byte[] decompress(byte[] bytes) {
		byte[] result = null;
		if (bytes != null && bytes.length > 0) {
			Inflater decompress = new Inflater(false);
			decompress.reset();
			decompress.setInput(bytes);
			ByteArrayOutputStream stream = new ByteArrayOutputStream(bytes.length);
			try {
				byte[] buf = new byte[8192];
				while (!decompress.finished()) {
					int i = decompress.inflate(buf);
					// Zero bytes out while the inflater wants more input or a dictionary means the
					// data is truncated; throwing here avoids an endless loop and leaves result
					// null.
					if (i == 0 && (decompress.needsInput() || decompress.needsDictionary())) {
						throw new IOException("Incomplete compressed data");
					}
					stream.write(buf, 0, i);
				}

				result = stream.toByteArray();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			decompress.end();
			return result;
		}

		return null;
	}
}

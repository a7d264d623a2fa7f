/*
 * Packs one file into a zip archive and unpacks the first entry of a zip stream, both through
 * fixed file names. zipFiles writes into the given directory. unzipFiles first copies the incoming
 * stream to a file in the app cache directory, then extracts from that copy into the same
 * directory, returning null on any failure.
 */
package ru.sollenix.gymapplib.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	private final static int BUFFER_SIZE = 8 * 1024;

	public static File zipFiles(File fileToZip, File locationZipArchive) throws IOException {
		// Always named toCloud.zip, so an earlier archive in the same directory is overwritten.
		File archiveFile = new File(locationZipArchive, "toCloud.zip");
		ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archiveFile)));
		try {
			final byte[] data = new byte[BUFFER_SIZE];
			BufferedInputStream sourceInputStream = new BufferedInputStream(new FileInputStream(fileToZip), BUFFER_SIZE);

			try {
				// The archive holds a single entry named after the source file, without its
				// directory path.
				ZipEntry entry = new ZipEntry(fileToZip.getName());

				zipOutputStream.putNextEntry(entry);

				int count;
				while ((count = sourceInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
					zipOutputStream.write(data, 0, count);
				}
			} finally {
				sourceInputStream.close();
			}
		} catch (IOException e) {
			Log.e("Zipper", "Zip exception", e);
			// Errors are logged and rethrown; the finally below still closes the archive stream
			// either way.
			throw e;
		} finally { // absolutely necessary!
			zipOutputStream.close();
		}

		return archiveFile;
	}

	public static File unzipFiles(Context ctx, InputStream zipFileInputStream) {
		File unarchivedFile = null;

		try {
			byte[] buffer = new byte[4096];

			// download zip-file to cache directory
			FileOutputStream cacheFileOutputStream = new FileOutputStream(new File(ctx.getCacheDir(), "cloud.zip"));
			try {
				int count = 0;
				// Reads the stream to its end; the caller keeps ownership of zipFileInputStream,
				// which is not closed here.
				while ((count = zipFileInputStream.read(buffer)) != -1) {
					cacheFileOutputStream.write(buffer, 0, count);
				}
				cacheFileOutputStream.flush();
			} finally {
				cacheFileOutputStream.close();
			}
		} catch (Exception e) {
			Log.e("Zipper", "Download exception", e);
			return null;
		}

		try {
			ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(new File(ctx.getCacheDir(), "cloud.zip")));

			try {
			// Only the first entry is extracted; an empty archive yields a null entry, whose
			// NullPointerException is caught below and turns into a null result.
			String entryName = zipInputStream.getNextEntry().getName();
			File entryFile = new File(ctx.getCacheDir(), entryName);
			String cacheDirPath = ctx.getCacheDir().getCanonicalPath();
			// The separator suffix rejects both the cache directory itself and sibling paths that
			// share its prefix; e.g. data.db resolves inside the cache and passes, while ../x
			// resolves outside and is refused.
			if (!entryFile.getCanonicalPath().startsWith(cacheDirPath + File.separator)) {
				zipInputStream.close();
				throw new IOException("Zip entry outside cache directory: " + entryName);
			}
			unarchivedFile = entryFile;

				FileOutputStream unarchivedFileOutputStream = new FileOutputStream(unarchivedFile);

				try {
					int count;
					byte data[] = new byte[4096];
					while ((count = zipInputStream.read(data)) != -1) {
						unarchivedFileOutputStream.write(data, 0, count);
					}

					zipInputStream.closeEntry();
				} finally {
					unarchivedFileOutputStream.close();
				}
			} finally { // absolutely necessary!
				zipInputStream.close();
			}
		} catch (Exception e) {
			Log.e("Zipper", "Unzip exception", e);
			unarchivedFile = null;
		}

		return unarchivedFile;
	}

}

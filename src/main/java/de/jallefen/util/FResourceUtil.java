package de.jallefen.util;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for writing resource packages.
 */
public final class FResourceUtil {

	private static final FLogger sLogger = FLoggerFactory.getLogger(FResourceUtil.class);

	private FResourceUtil() {
	}

	/**
	 * Zips the files into pZipName; each entry is named by the file name
	 * alone. Failures are logged.
	 */
	public static void zip(Vector<String> pFiles, String pZipName) {
		// try-with-resources closes the stream, and with it the zip directory, even after an
		// error.
		try (ZipOutputStream tZip = new ZipOutputStream(new FileOutputStream(pZipName))) {
			for (String tPath : pFiles) {
				File tFile = new File(tPath);
				// Two paths with the same file name give a duplicate entry. The ZipException is
				// logged, and the remaining files are not written.
				tZip.putNextEntry(new ZipEntry(tFile.getName()));
				Files.copy(tFile.toPath(), tZip);
				tZip.closeEntry();
			}
		} catch (IOException tException) {
			sLogger.error("cannot write " + pZipName, tException);
		}
	}

	/** Appends pCount tab characters. */
	public static void appendTab(StringBuilder pBuilder, int pCount) {
		// A pCount of zero or less appends nothing.
		for (int i = 0; i < pCount; i++) {
			pBuilder.append('\t');
		}
	}
}

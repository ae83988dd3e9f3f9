package de.jallefen.util;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * File helpers. None of them throws; failures are logged.
 */
public final class FFileUtils {

	private static final FLogger sLogger = FLoggerFactory.getLogger(FFileUtils.class);

	private FFileUtils() {
	}

	/** Creates the file and its missing parent directories, if it does not exist yet. */
	public static File createFile(String pPath) {
		return createFile(new File(pPath));
	}

	public static File createFile(File pFile) {
		try {
			// The absolute path makes sure a bare name like "a.txt" still has a parent directory.
			File tParent = pFile.getAbsoluteFile().getParentFile();
			if (tParent != null) {
				tParent.mkdirs();
			}
			// An existing file is left untouched.
			pFile.createNewFile();
		} catch (IOException tException) {
			sLogger.error("cannot create file " + pFile.getPath(), tException);
		}
		// Returned even when creation failed, so callers must check that the file exists.
		return pFile;
	}

	/** Reads the lines of the file; empty for a missing or unreadable file. */
	public static Vector<String> readFile(File pFile) {
		Vector<String> tLines = new Vector<String>();
		if (pFile.isFile() == false) {
			return tLines;
		}
		// FileReader uses the platform's default charset.
		try (BufferedReader tReader = new BufferedReader(new FileReader(pFile))) {
			String tLine;
			while ((tLine = tReader.readLine()) != null) {
				tLines.add(tLine);
			}
		} catch (IOException tException) {
			sLogger.error("cannot read file " + pFile.getPath(), tException);
		}
		return tLines;
	}

	/** Writes pText to the file, appending when pAppend is true. */
	public static void writeFile(String pPath, String pText, boolean pAppend) {
		// FileWriter uses the default charset; with pAppend false the file is truncated.
		try (Writer tWriter = new FileWriter(pPath, pAppend)) {
			tWriter.write(pText);
		} catch (IOException tException) {
			sLogger.error("cannot write file " + pPath, tException);
		}
	}

	/** Writes pText to the file in the given charset, replacing its content. */
	public static void writeFile(File pFile, String pText, String pCharset) {
		// An unknown charset name throws UnsupportedEncodingException, an IOException, so it is
		// logged as well.
		try (Writer tWriter = new OutputStreamWriter(new FileOutputStream(pFile), pCharset)) {
			tWriter.write(pText);
		} catch (IOException tException) {
			sLogger.error("cannot write file " + pFile.getPath(), tException);
		}
	}

	/** Copies pFrom to pTo, replacing pTo. */
	public static void copyFile(String pFrom, String pTo) {
		try {
			Files.copy(new File(pFrom).toPath(), new File(pTo).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException tException) {
			sLogger.error("cannot copy " + pFrom + " to " + pTo, tException);
		}
	}

	public static void deleteFile(String pPath) {
		// The result is ignored; a non-empty directory or a missing path stays as it is without
		// notice.
		new File(pPath).delete();
	}

	public static boolean fileExist(String pPath) {
		return new File(pPath).exists();
	}

	/** Lists the full paths of the files (not directories) in pDir, sorted; empty for "" or a missing directory. */
	public static List<String> listFiles(String pDir) {
		List<String> tPaths = new ArrayList<String>();
		if (pDir.length() == 0) {
			return tPaths;
		}
		// listFiles returns null for a missing path, a path that is not a directory, or an I/O
		// error.
		File[] tFiles = new File(pDir).listFiles();
		if (tFiles == null) {
			return tPaths;
		}
		// Files sort by their path names, so the order is alphabetical by name within the
		// directory.
		Arrays.sort(tFiles);
		for (File tFile : tFiles) {
			if (tFile.isFile()) {
				tPaths.add(tFile.getPath());
			}
		}
		return tPaths;
	}

	/** Gets the extension of the file name without the dot, "" if there is none. */
	public static String parseFileExtention(String pPath) {
		String tName = parseFileName(pPath);
		// The last dot counts: "a.tar.gz" gives "gz", and ".bashrc" gives "bashrc".
		int tPos = tName.lastIndexOf('.');
		return (tPos < 0 ? "" : tName.substring(tPos + 1));
	}

	/** Gets the file name (with extension) of the path. */
	public static String parseFileName(String pPath) {
		return new File(pPath).getName();
	}
}

package de.jallefen.util;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksums as lower case hex text, as written into resource packages.
 */
public final class FMD5Checksum {

	private FMD5Checksum() {
	}

	/** Gets the MD5 checksum of the file's content. */
	public static String getFileMD5Checksum(String pPath) throws Exception {
		// The whole file is read into memory.
		return getMD5Checksum(Files.readAllBytes(new File(pPath).toPath()));
	}

	/** Gets the MD5 checksum of the bytes. */
	public static String getMD5Checksum(byte[] pData) {
		try {
			// An MD5 digest is always 16 bytes, hence the 16. It is lower-cased to match the
			// package format.
			return FBytes.bytesToHex(MessageDigest.getInstance("MD5").digest(pData), 0, 16).toLowerCase();
		} catch (NoSuchAlgorithmException tEx) {
			// Every Java platform must provide MD5, so this is not expected.
			throw new IllegalStateException(tEx);
		}
	}
}

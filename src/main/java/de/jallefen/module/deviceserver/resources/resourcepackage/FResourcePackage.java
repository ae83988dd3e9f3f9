package de.jallefen.module.deviceserver.resources.resourcepackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A resource package (.frp): a ZIP file holding the resources' files and
 * content.xml, which describes them.
 */
public class FResourcePackage {

	/** The entry that describes the package. */
	public static final String CONTENT = "content.xml";

	private final File mFile;

	private FResourcePackage(File pFile) {
		mFile = pFile;
	}

	/** Opens the package; it must be a ZIP file with a content.xml. */
	public static FResourcePackage createResourcePackage(File pFile) throws FInvalidResourcePackageException {
		// The ZIP is opened here only to check it and closed again; the package keeps just the
		// file.
		try (ZipFile tZip = new ZipFile(pFile)) {
			if (tZip.getEntry(CONTENT) == null) {
				throw new FInvalidResourcePackageException(pFile.getPath() + " has no " + CONTENT);
			}
		} catch (IOException tEx) {
			throw new FInvalidResourcePackageException(pFile.getPath() + " is no resource package: " + tEx.getMessage());
		}
		return new FResourcePackage(pFile);
	}

	public File getFile() {
		return mFile;
	}

	/** Reads an entry of the package; null if there is no such entry. */
	public byte[] readEntry(String pName) throws IOException {
		// Each read opens and closes the ZIP, so no handle stays open between reads.
		try (ZipFile tZip = new ZipFile(mFile)) {
			ZipEntry tEntry = tZip.getEntry(pName);
			if (tEntry == null) {
				return null;
			}
			try (InputStream tIn = tZip.getInputStream(tEntry)) {
				// The whole entry is held in memory.
				return tIn.readAllBytes();
			}
		}
	}
}

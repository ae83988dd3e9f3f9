/*
 * Opens a resource package file and takes the first resource that is not rejected as invalid. It
 * stores that resource and its variant in static fields. When the resource has a descriptor, the
 * matching zip entry of the same file is passed as text to FFileParser's shared instance. If the
 * descriptor reports a firmware size of zero or more, that size is stored and the resource's plain
 * data is returned; otherwise the result is null. Every field is static, so each parse overwrites
 * what the last one left for the getters.
 */
package de.jallefen.plugins.resourcegenerator;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.resources.data.FResourceData;
import de.jallefen.module.deviceserver.resources.resource.FInvalidResourceException;
import de.jallefen.module.deviceserver.resources.resource.FPackageResource;
import de.jallefen.module.deviceserver.resources.resource.descriptor.FResourceDescriptor;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceVariant;
import de.jallefen.module.deviceserver.resources.resourcepackage.FInvalidResourcePackageException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackage;
import de.jallefen.module.deviceserver.resources.resourcepackage.reader.FResourceReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FXMLContentParser {
	
	private static FLogger mLogger = FLoggerFactory.getLogger(FXMLContentParser.class);
	/**
	 * -1 means no firmware size has been recorded yet; parseFirmare only overwrites it with a size
	 * of zero or more.
	 */
	private static int mFirmwareSize = -1;
	static byte[] mData;
	private static EResourceVariant mVariant;
	private static int mDevClass;
	private static File mDefaultGuiText;
	private static FPackageResource mResource;

	public FXMLContentParser(){
	}

	/**
	 * Runs the firmware parse only for its effect on the static fields; the returned data is
	 * dropped.
	 */
	public static void parse(File pFile) {
		parseFirmare(pFile);
	}
	
	/**
	 * Returns null when the package cannot be created or read, when every resource is invalid, or
	 * when the chosen resource lacks a descriptor or reports a negative size.
	 */
	public static byte[] parseFirmare(File pFile) {
		FResourcePackage tPackage = null;
		FResourceReader tReader = null;
		FResourceData tData;
		BufferedInputStream tIn = null;
		byte[] data= null;
		// Create a resource package from the given file.
		try {
			tPackage = FResourcePackage.createResourcePackage(pFile);
			tReader = FResourceReader.getReader(tPackage);
		} catch (FInvalidResourcePackageException tEx1) {
			tEx1.printStackTrace();
			return data;
		}

		// Handle Resources.
		try {
			// Only an FInvalidResourceException moves on to the next resource; any resource whose
			// try body completes ends the loop.
			for (FPackageResource tResource : tReader.readResources()) {
				try {
					tData = tResource.getResourceData();
					setmVariant(tResource.getResourceInfo().getVariant());
					setmResource(tResource);
					
					// have we a descriptor? If yes can we read it?
					FResourceDescriptor tDescriptor = tResource.getResourceDescriptor();

					ZipFile tZipFile = null;
					try {
						if (tDescriptor != null) {
							// The descriptor names an entry inside the same package file, so pFile
							// is opened again as a zip archive to look that entry up.
							tZipFile = new ZipFile(pFile);
							ZipEntry tDefaultGuiEntry = tZipFile.getEntry(tDescriptor.getName());
							if (tDefaultGuiEntry != null) {
								tIn = new BufferedInputStream(tZipFile.getInputStream(tDefaultGuiEntry));
								// send the descriptor entry's stream to the parser
								parseGuiDescriptor(tIn);
							}
							tZipFile.close();
						}
					}
					catch (ZipException tEx) {
						tEx.printStackTrace();
					}
					catch (IOException tEx) {
						tEx.printStackTrace();
					}

					// The first valid resource decides the result: its plain data if it has a firmware size, otherwise null.
					if(tResource.getResourceDescriptor()!=null &&tResource.getResourceDescriptor().getFirmwareSize()>=0){
						setFirmwareSize(tResource.getResourceDescriptor().getFirmwareSize());
						data = tData.getPlainData();
					}
					// The break is outside the if, so a valid resource without a usable size also
					// ends the search.
					break;
				}
				catch (FInvalidResourceException tEx) {
					// Skip invalid resources.
				}
				finally {
					// Finally, close the input stream.
					try {
						// tIn is still null when no descriptor entry was opened; the exception
						// this raises is caught and ignored below.
						tIn.close();
					}
					catch (Exception tEx) {
						// Can be ignored.
					}
				}
			}
		}
		catch (FInvalidResourcePackageException tEx) {
			tEx.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Reads with the platform default charset, and an IOException from the parser is dropped, so
	 * parseFirmare goes on as if parsing had succeeded.
	 */
	private static void parseGuiDescriptor(InputStream pIn) {
		try {
			final BufferedReader tReader = new BufferedReader(new InputStreamReader(pIn));
			FFileParser.getInstance().parse(tReader);
		}
		catch (IOException tEx) {
			// Ignore exceptions.
		}
	}

	public static void setFirmwareSize(int pSize) {
		mFirmwareSize = pSize;
	}
	public static int getFirmwareSize(){
		return mFirmwareSize;
	}
	/**
	 * Instance method over static data; setData is the only writer in this class, parseFirmare
	 * never fills it.
	 */
	public byte[] getData() {
		return mData;
	}
	public static void setData(byte[] pData) {
		mData = pData;
	}
	public static int getDevClass() {
		return mDevClass;
	}
	public static void setDevClass(int pDevClass) {
		mDevClass = pDevClass;
	}
	public static File getDefaultGuiText() {
		return mDefaultGuiText;
	}
	public static void setDefaultGuiText(File pMDefaultGuiText) {
		mDefaultGuiText = pMDefaultGuiText;
	}
	public static EResourceVariant getmVariant() {
		return mVariant;
	}
	public static void setmVariant(EResourceVariant pMVariant) {
		mVariant = pMVariant;
	}
	public static FPackageResource getResource() {
		return mResource;
	}
	public static void setmResource(FPackageResource pResources) {
		mResource = pResources;
	}
}

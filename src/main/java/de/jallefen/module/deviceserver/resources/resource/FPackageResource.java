package de.jallefen.module.deviceserver.resources.resource;

import de.jallefen.module.deviceserver.resources.data.FResourceData;
import de.jallefen.module.deviceserver.resources.resource.descriptor.FResourceDescriptor;
import de.jallefen.module.deviceserver.resources.resource.info.FModuleInfo;
import de.jallefen.module.deviceserver.resources.resource.info.FResourceInfo;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceFormat;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackage;
import de.jallefen.util.FMD5Checksum;

import java.io.IOException;

/**
 * One resource of a package: a file of the package with what content.xml
 * says of it.
 */
public class FPackageResource {

	private final FResourcePackage mPackage;
	private final FModuleInfo mModuleInfo;
	private final FResourceInfo mResourceInfo;
	private final EResourceFormat mFormat;
	private final String mFileName;
	private final String mCrc;
	private final FResourceDescriptor mDescriptor;

	/**
	 * @param pCrc the MD5 checksum of the file; "", or "null" as the writer may put it, for none
	 * @param pDescriptor the GUI descriptor, null if the resource has none
	 */
	public FPackageResource(FResourcePackage pPackage, FModuleInfo pModuleInfo, FResourceInfo pResourceInfo,
			EResourceFormat pFormat, String pFileName, String pCrc, FResourceDescriptor pDescriptor) {
		mPackage = pPackage;
		mModuleInfo = pModuleInfo;
		mResourceInfo = pResourceInfo;
		mFormat = pFormat;
		mFileName = pFileName;
		// The checksum is checked only in getResourceData, so a wrong one shows only when the data
		// are read.
		mCrc = pCrc;
		mDescriptor = pDescriptor;
	}

	/** Reads the resource's file from the package and checks it against its MD5 checksum. */
	public FResourceData getResourceData() throws FInvalidResourceException {
		byte[] tData;
		try {
			// The file is read anew on every call; nothing is cached.
			tData = mPackage.readEntry(mFileName);
		} catch (IOException tEx) {
			// Only the cause's message is kept, not its stack trace.
			throw new FInvalidResourceException("cannot read " + mFileName + ": " + tEx.getMessage());
		}
		if (tData == null) {
			throw new FInvalidResourceException("the package has no file " + mFileName);
		}
		// An empty or "null" checksum skips the check; otherwise the MD5 is compared ignoring
		// case.
		if (mCrc.length() > 0 && !mCrc.equals("null") && !mCrc.equalsIgnoreCase(FMD5Checksum.getMD5Checksum(tData))) {
			throw new FInvalidResourceException(mFileName + " does not match its checksum");
		}
		return new FResourceData(tData);
	}

	public FResourceInfo getResourceInfo() {
		return mResourceInfo;
	}

	public FModuleInfo getModuleInfo() {
		return mModuleInfo;
	}

	/** Gets the GUI descriptor, null if the resource has none. */
	public FResourceDescriptor getResourceDescriptor() {
		return mDescriptor;
	}

	public EResourceFormat getFormat() {
		return mFormat;
	}

	/** Gets the name of the resource's file in the package. */
	public String getSimpleName() {
		return mFileName;
	}

	@Override
	public String toString() {
		StringBuilder tText = new StringBuilder();
		tText.append(mResourceInfo.getResourceType().getResourceValue()).append(' ').append(mFileName);
		tText.append(" (").append(mFormat.toString().toLowerCase()).append(", ").append(mResourceInfo.getVariant().getVariantValue()).append(")\n");
		tText.append("version ").append(mResourceInfo.getResourceVersion()).append('\n');
		tText.append("device ").append(mModuleInfo);
		if (mDescriptor != null) {
			tText.append("\ndescriptor ").append(mDescriptor.getName()).append(", firmware size ").append(mDescriptor.getFirmwareSize());
		}
		return tText.toString();
	}
}

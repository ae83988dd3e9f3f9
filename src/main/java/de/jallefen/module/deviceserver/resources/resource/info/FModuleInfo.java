package de.jallefen.module.deviceserver.resources.resource.info;

/**
 * Where a resource belongs: the device's class and type and the module of the
 * device (e.g. "gps") it is for.
 */
public class FModuleInfo {

	private final String mDeviceClass;
	private final FDeviceType mDeviceType;
	private final FModuleType mModuleType;

	public FModuleInfo(String pDeviceClass, String pDeviceType, String pModuleType) {
		mDeviceClass = pDeviceClass;
		// The wrappers keep the strings as given and override no equals, so two wrappers of the
		// same name are not equal.
		mDeviceType = new FDeviceType(pDeviceType);
		mModuleType = new FModuleType(pModuleType);
	}

	public String getDeviceClass() {
		return mDeviceClass;
	}

	public FDeviceType getDeviceType() {
		return mDeviceType;
	}

	public FModuleType getModuleType() {
		return mModuleType;
	}

	@Override
	public String toString() {
		// E.g. class "c", type "t" and module "gps" give "c/t, module gps".
		return mDeviceClass + "/" + mDeviceType.getType() + ", module " + mModuleType;
	}

	/** A type of device within its class. */
	public static class FDeviceType {

		private final String mType;

		public FDeviceType(String pType) {
			mType = pType;
		}

		public String getType() {
			return mType;
		}
	}

	/** A module of a device; its caption is its type name, e.g. "gps". */
	public static class FModuleType {

		private final String mCaption;

		public FModuleType(String pCaption) {
			mCaption = pCaption;
		}

		public String getCaption() {
			return mCaption;
		}

		@Override
		public String toString() {
			return mCaption;
		}
	}
}

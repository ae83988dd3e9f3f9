package de.jallefen.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the images of the program by key. An image is loaded from its path
 * when it is asked for the first time.
 */
public final class FImageRegistry {

	/**
	 * Created lazily in getInstance. Every access goes through synchronized methods.
	 */
	private static FImageRegistry sInstance;

	private final Map<String, String> mPaths = new HashMap<String, String>();

	private final Map<String, Image> mImages = new HashMap<String, Image>();

	private FImageRegistry() {
	}

	public static synchronized FImageRegistry getInstance() {
		if (sInstance == null) {
			sInstance = new FImageRegistry();
		}
		return sInstance;
	}

	/** Registers the image file pPath under pKey; a new path replaces the old one. */
	public synchronized void addImage(String pKey, String pPath) {
		String tOld = mPaths.put(pKey, pPath);
		// Registering the same path again keeps the loaded image. A different path drops it, so
		// the next getImage loads the new file.
		if (tOld != null && tOld.equals(pPath) == false) {
			mImages.remove(pKey);
		}
	}

	/** Gets the image of pKey, or null for an unknown key or a missing or unreadable file. */
	public synchronized Image getImage(String pKey) {
		Image tImage = mImages.get(pKey);
		// A disposed image is loaded again from its path.
		if (tImage != null && tImage.isDisposed() == false) {
			return tImage;
		}
		String tPath = mPaths.get(pKey);
		if (tPath == null || new File(tPath).isFile() == false) {
			return null;
		}
		try {
			// An unreadable file returns null and is not cached, so the next call tries again.
			tImage = new Image(Display.getDefault(), tPath);
		} catch (SWTException tException) {
			return null;
		}
		mImages.put(pKey, tImage);
		return tImage;
	}
}

package de.jallefen.app.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks texts up in a resource bundle of the default locale.
 */
public class FLocalizer {

	private final ResourceBundle mBundle;

	/** @param pBundleBaseName the base name of the bundle, e.g. "i18n.workbench" */
	public FLocalizer(String pBundleBaseName) {
		ResourceBundle tBundle = null;
		try {
			// Uses the default locale; a missing bundle leaves mBundle null.
			tBundle = ResourceBundle.getBundle(pBundleBaseName);
		} catch (MissingResourceException tException) {
			// the keys are shown instead
		}
		mBundle = tBundle;
	}

	/** Gets the text of pKey, or pKey itself when the bundle or the key is missing. */
	public String getL10nValue(String pKey) {
		// containsKey is checked first because getString throws for a missing key.
		if (mBundle == null || mBundle.containsKey(pKey) == false) {
			return pKey;
		}
		return mBundle.getString(pKey);
	}
}

/*
 * Thin static wrappers returning the JDK's two-letter ISO language and country codes.
 */
package de.jallefen.plugins.resourcegenerator;

import java.util.Locale;

public class FCountryLanguageCode 
{
	public static String[] getLanguages() 
	{
		return Locale.getISOLanguages();
	}

	public static String[] getCountries() 
	{
		return Locale.getISOCountries();
	}
}

/*
 * Enumerates languages, each paired with a display caption, and maps a caption string back to its
 * constant.
 */
package de.jallefen.plugins.resourcegenerator;

public enum ELanguages
{
	AFRIKAANS("Afrikaans"),
	ALBANIAN("Albanian"),
	ALSATIAN("Alsatian"),
	BASQUE("Basque"),
	BISLAMA("Bislama"),
	BOSNIAN("Bosnian "),
	BRETON("Breton"),
	CATALAN("Catalan"),
	CHAMORRO("Chamorro"),
	CROATIAN("Croatian"),
	CZECH("Czech"),
	DANISH("Danish"),
	DUTCH("Dutch"),
	FAROESE("Faroese"),
	FINNISH("Finnish"),
	FRANCO_PROVENCAL("Franco-Provencal"),
	FRENCH("French"),
	FRISIAN("Frisian"),
	FRIULIAN("Friulian"),
	Galician("Galician"),
	GERMAN("German"),
	GREENLANDIC("Greenlandic"),
	HUNGARIAN("Hungarian"),
	ICELANDIC("Icelandic"),
	INDONESIAN("Indonesian"),
	IRISH("Irish"),
	ITALIAN("Italian"),
	LADIN("Ladin"),
	LUXEMBOURGISH("Luxembourgish"),
	MALAY("Malay"),
	MANX_GAELIC("Manx Gaelic"),
	NORWEGIAN("Norwegian"),
	OCCITAN("Occitan"),
	POLISH("Polish"),
	PORTUGUESE("Portuguese"),
	ROMANIAN("Romanian"),
	SAMI("Sami"),
	SCOTTISH_GAELIC("Scottish Gaelic"),
	SLOVENIAN("Slovenian"),
	SORBIAN("Sorbian"),
	SPANISH("Spanish"),
	SWEDISH("Swedish"),
	WALLOON("Walloon"),
	WELSH("Welsh");
	
	private String mCaption = "";
	
	ELanguages(String pCaption)
	{
		mCaption = pCaption;
	}
	
	public String getCaption() 
	{
		return mCaption;
	}

	/**
	 * Looks up a constant by caption, not by constant name, comparing both sides lower-cased; null
	 * input or no match gives null. For example, value("MANX gaelic") returns MANX_GAELIC, while
	 * value("MANX_GAELIC") returns null because the caption has a space where the name has an
	 * underscore.
	 */
	public static ELanguages value(String pName)
	{
		if (pName != null)
		{
			for (ELanguages tType : values())
			{
				if (tType.getCaption().toLowerCase().equals(pName.toLowerCase()))
				{
					return tType;
				}
			}
		}
		return null;
	}
	
}

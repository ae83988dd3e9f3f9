package de.jallefen.plugins.resourcegenerator;

/**
 * Holds one language's token, name and ISO code plus an int range start. Only the token is given
 * on construction.
 */
public class FLanguage
{
	
	
	
	
	private int mLanguageRangeStart;
	
	private String mLanguageToken;
	
	private String mLanguage;
	
	private String mIso;
	
	
	
	
	/**
	 * Language and ISO stay null, and the range start stays 0, until their setters are called.
	 */
	public FLanguage(String pLanguageToken)
	{
		mLanguageToken = pLanguageToken;
	}
	
	
	
	
	/**
	 * @return mLanguageToken
	 *         get the language token
	 */
	public String getLanguageToken()
	{
		return mLanguageToken;
	}
	
	
	
	
	/**
	 * @param pLanguageToken
	 * set the new language token
	 */
	public void setLanguageToken(String pLanguageToken)
	{
		mLanguageToken = pLanguageToken;
	}
	
	
	
	
	/**
	 * @return iso
	 *         get the iso code for language
	 */
	public String getIso()
	{
		return mIso;
	}
	
	
	
	
	/**
	 * @return mLanguage
	 *         get the language
	 */
	public String getLanguage()
	{
		return mLanguage;
	}
	
	
	
	
	/**
	 * @param pIso
	 * set the iso code for language mIso
	 */
	public void setIso(String pIso)
	{
		mIso = pIso;
	}
	
	
	
	
	/**
	 * @param pLanguage
	 * set the language mLanguage 
	 */
	public void setLanguage(String pLanguage)
	{
		mLanguage = pLanguage;
		
	}
	
	
	
	
	/**
	 * @param pLanguageRangeStart
	 * set the language start mLanguageRangeStart
	 */
	public void setLanguageRangeStart(int pLanguageRangeStart)
	{
		mLanguageRangeStart = pLanguageRangeStart;
	}
	
	
	
	
	/**
	 * @return mLanguageRangeStart
	 *         get the language-start
	 */
	public int getLanguageRangeStart()
	{
		return mLanguageRangeStart;
	}
	
	
	
	
	
	
	
}

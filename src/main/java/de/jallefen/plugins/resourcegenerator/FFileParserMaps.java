package de.jallefen.plugins.resourcegenerator;

import java.util.Map;

/**
 * A helper class for the <code>FFileParser</code>. A class for the internal
 * representation of the parsed <code>FFileParser</code> data.
 */

public class FFileParserMaps {

    /**
     * Map of bitmaps.
     */
    private Map<String, String> mBMPS;
    /**
     * Map of base language entries.
     */
    private Map<String, String> mBaseLanguage;
    /**
     * Map of colors.
     */
    private Map<String, String> mColors;
    /**
     * Map of ttf fonts.
     */
    private Map<String, String> mTTFS;
    /**
     * Map of comments.
     */
    private Map<String, String> mComments;
    /**
     * Map of fonts.
     */
    private Map<String, String> mFonts;
    /**
     * Map of words to translate.
     */
    private Map<String, String> mWordsToTranslate;
    /**
     * Map of all words.
     */
    private Map<String, String> mWords;
    /**
     * Map of phonebook entries.
     */
    private Map<String, String> mPhonebook;
    /**
     * An array of enumeration values for languages.
     */
    private int[] mRangeList;
    /**
     * A string represeantion of all languages.
     */
    private StringBuilder mLangeuages;
    /**
     * The current resource tag string.
     */
    private String mResourceTagString;
    /**
     * The language flag.
     */
    private boolean mLanguageSet;

    /**
     * Constructor.
     * 
     * @param pBMPS
     *            the bitmap map
     * @param pBaseLanguage
     *            the base language map
     * @param pColors
     *            the colors map
     * @param pTTFS
     *            the ttf fonts map
     * @param pComments
     *            the comments map
     * @param pFonts
     *            the simple fonts map
     * @param pWordsToTranslate
     *            the words to translate map
     * @param pWords
     *            the words map
     * @param pPhonebook
     *            the phonebook map
     */
    public FFileParserMaps(Map<String, String> pBMPS, Map<String, String> pBaseLanguage,
            Map<String, String> pColors, Map<String, String> pTTFS,
            Map<String, String> pComments, Map<String, String> pFonts,
            Map<String, String> pWordsToTranslate, Map<String, String> pWords,
            Map<String, String> pPhonebook) {
        // The maps are stored as given, not copied, so later changes made through the caller's
        // references show up here. Null is accepted without a check. mRangeList, mLangeuages and
        // mResourceTagString stay null and mLanguageSet stays false until their setters are
        // called.
        mBMPS = pBMPS;
        mBaseLanguage = pBaseLanguage;
        mColors = pColors;
        mTTFS = pTTFS;
        mComments = pComments;
        mFonts = pFonts;
        mWordsToTranslate = pWordsToTranslate;
        mWords = pWords;
        mPhonebook = pPhonebook;
    }

    /**
     * Each map getter returns the held map itself, so a caller that puts entries into it changes
     * the state of this object.
     */
    public Map<String, String> getBMPS() {
        return mBMPS;
    }

    /**
     * Each map setter only swaps the reference; the previous map is not cleared and stays usable
     * by anyone still holding it.
     */
    public void setBMPS(Map<String, String> pBMPS) {
        this.mBMPS = pBMPS;
    }

    public Map<String, String> getBaseLanguage() {
        return mBaseLanguage;
    }

    public void setBaseLanguage(Map<String, String> pBaseLanguage) {
        this.mBaseLanguage = pBaseLanguage;
    }

    public Map<String, String> getColors() {
        return mColors;
    }

    public void setColors(Map<String, String> pColors) {
        this.mColors = pColors;
    }

    public Map<String, String> getTTFS() {
        return mTTFS;
    }

    public void setTTFS(Map<String, String> pTTFS) {
        this.mTTFS = pTTFS;
    }

    public Map<String, String> getComments() {
        return mComments;
    }

    public void setComments(Map<String, String> pComments) {
        this.mComments = pComments;
    }

    public Map<String, String> getFonts() {
        return mFonts;
    }

    public void setFonts(Map<String, String> pFonts) {
        this.mFonts = pFonts;
    }

    public Map<String, String> getWordsToTranslate() {
        return mWordsToTranslate;
    }

    public void setWordsToTranslate(Map<String, String> pWordsToTranslate) {
        this.mWordsToTranslate = pWordsToTranslate;
    }

    public Map<String, String> getWords() {
        return mWords;
    }

    public void setWords(Map<String, String> pWords) {
        this.mWords = pWords;
    }

    public Map<String, String> getPhonebook() {
        return mPhonebook;
    }

    public void setPhonebook(Map<String, String> pPhonebook) {
        this.mPhonebook = pPhonebook;
    }

    /**
     * Returns the held array, not a copy, so element changes by the caller are visible here. It is
     * null until setRangeList has been called.
     */
    public int[] getRangeList() {
        return mRangeList;
    }

    public void setRangeList(int[] pRangeList) {
        this.mRangeList = pRangeList;
    }

    /**
     * Returns the held builder itself, so text a caller appends becomes part of this object. It is
     * null until setLangeuages has been called.
     */
    public StringBuilder getLangeuages() {
        return mLangeuages;
    }

    public void setLangeuages(StringBuilder pLangeuages) {
        this.mLangeuages = pLangeuages;
    }

    public String getResourceTagString() {
        return mResourceTagString;
    }

    public void setResourceTagString(String pResourceTagString) {
        this.mResourceTagString = pResourceTagString;
    }

    /**
     * False until setLanguageSet(true) is called, since the constructor leaves the default value.
     */
    public boolean isLanguageSet() {
        return mLanguageSet;
    }

    public void setLanguageSet(boolean pLanguageSet) {
        this.mLanguageSet = pLanguageSet;
    }

}

package de.jallefen.plugins.resourcegenerator;

import de.jallefen.app.FApp;
import de.jallefen.util.FFileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parser class for the Resource file to read the language identifiers and words
 * to translate.
 */

public class FFileParser {

    /**
     * Minimal color enumeration value.
     */
    private final static int sMIN_COLOR_ID_VALUE = 100;
    /**
     * Maximal color enumeration value.
     */
    private final static int sMAX_COLOR_ID_VALUE = 200;
    /**
     * Maximal <code>TTF</code> enumeration value.
     */
    private final static int sMAX_TTF_ID_VALUE = 200;
    /**
     * Maximal <code>BMP</code> enumeration value (user bitmaps).
     */
    private final static int sMAX_BMP_ID_VALUE = 500;
    /**
     * Phonebook start enumeration value.
     */
    private final static int sPHONEBOOK_START = 300;
    /**
     * Phonebook maximum enumeration value.
     */
    private final static int sPHONEBOOK_MAX = 399;
    /**
     * Tag value for languages.
     */
    private final static String sLANGUAGE_TAG = "@0002";
    /**
     * Tag for resource name.
     */
    private final static String sRESOURCE_TAG = "@0001";
    /**
     * Enumeration start value of the base language.
     */
    private final static int sBASE_LANGUAGE_START = 1000;

    /**
     * TXT type.
     */
    private final static String sTXT = "TXT";
    /**
     * TTF type.
     */
    private final static String sTTF = "TTF";
    /**
     * BMP type.
     */
    private final static String sBMP = "BMP";
    /**
     * FNT type.
     */
    private final static String sFNT = "FNT";

    /**
     * Enumeration of the resource types of a parsed line.
     */
    private static enum ResourceType {
        /**
         * A color entry.
         */
        COLOR,
        /**
         * A bitmap entry.
         */
        BMP,
        /**
         * A true type font entry.
         */
        TTF,
        /**
         * The language entry.
         */
        LANGUAGE,
        /**
         * The resource name entry.
         */
        RESOURCE,
        /**
         * A font entry.
         */
        FNT,
        /**
         * A base language entry to translate.
         */
        TRANSLATION,
        /**
         * A string entry.
         */
        TXT,
        /**
         * A phonebook bitmap entry.
         */
        PHONEBOOK
    }

    /**
     * The instance of the singleton <code>FFileParser</code> class.
     */
    private static FFileParser mInstance;
    /**
     * A helper class that holds all the values.
     */
    private FFileParserMaps mMaps = new FFileParserMaps(new HashMap<String, String>(),
            new HashMap<String, String>(), new HashMap<String, String>(),
            new HashMap<String, String>(), new HashMap<String, String>(),
            new HashMap<String, String>(), new HashMap<String, String>(),
            new HashMap<String, String>(), new HashMap<String, String>());

    /**
     * The translation directory.
     */
    private static final String mTranslationDir = FApp.App.getPath("data")
            + "resource/translated_languages/";
    /**
     * The current value for the phoneook.
     */
    private int mPhonebookCurrentVal;

    /**
     * Getter for the singleton pattern access.
     * 
     * @return the instance of the class.
     */
    public static FFileParser getInstance() {
        if (mInstance == null) {
            mInstance = new FFileParser();
        }
        return mInstance;
    }

    /**
     * Parses the given file for words.
     * 
     * @param pFilePath
     *            the resource file.
     */
    public void parse(String pFilePath) {
        Vector<String> tLine = FFileUtils.readFile(new File(pFilePath));
        for (String tCurrentLine : tLine) {
            parseLine(tCurrentLine);
        }
    }

    /**
     * Internal parse method
     * 
     * @param pLine
     *            the current line.
     */
    private void parseLine(String pLine) {
        // Only lines starting with "@" are handled. The text before the first "//" is split on
        // double quotes: the first part holds the id and type separated by spaces, and the second
        // holds the value. For example, @1005 TXT "Hello" // greeting gives id @1005, type TXT,
        // value Hello and comment " greeting".
        String tId = null;
        String tType = null;
        String tValue = null;

        if (pLine.startsWith("@")) {
            String tComment = null;
            int tCommentStart = pLine.indexOf("//");
            String tContent = tCommentStart < 0 ? pLine : pLine.substring(0, tCommentStart);
            if (tContent.length() > 0) {
                StringTokenizer tTokenizer = new StringTokenizer(tContent,
                        "\"", false);
                if (tTokenizer.hasMoreElements()) {
                    String tIDType = tTokenizer.nextToken().trim();

                    StringTokenizer tIdTokenizer = new StringTokenizer(tIDType, " ", false);

                    if (tIdTokenizer.hasMoreElements()) {
                        tId = tIdTokenizer.nextToken().trim();
                    }

                    if (tIdTokenizer.hasMoreElements()) {
                        tType = tIdTokenizer.nextToken().trim();
                    }
                }

                if (tTokenizer.hasMoreElements()) {
                    tValue = tTokenizer.nextToken().trim();
                } else {
                    // Without a quoted part the value is null, and it is stored as null.
                    tValue = null;
                }

                // A line without a type is not sorted, but it still gets a comment entry below.
                if (tId != null && tType != null) {
                    sortValues(tId, tType, tValue);
                }

            }

            // A "//" with nothing after it counts as no comment.
            if (tCommentStart >= 0 && tCommentStart + 2 < pLine.length()) {
                tComment = pLine.substring(tCommentStart + 2);
            }

            if (tComment == null) {
                tComment = "    There is no description for this ID !!";
            }
            // Every "@" line stores a comment. When nothing precedes "//", tId is null and the
            // comment goes under a null key.
            getComments().put(tId, tComment);
        }
    }

    /**
     * This method generates different translations for previously imported
     * translations of words.
     * 
     * @param pWords
     *            the words to translate.
     */
    public void generateActiveLanguageTranslation(Map<String, String> pWords) {

        FileWriter tTrans = null;

        BufferedWriter br = null;
        try {

            // One ".lng" file is written per parsed language, named after it, in mTranslationDir.
            HashMap<FLanguage, Integer> tLanguges = FLanguageParser
                    .parseLanguages(getLangeuages());

            Collection<Integer> tCol = tLanguges.values();
            Arrays.sort(tCol.toArray());
            for (Integer tLangId : tLanguges.values()) {
                String tLang = FMapUtil.getKeyFromValue(tLanguges, tLangId).getLanguage();
                File tNewLang = new File(mTranslationDir + tLang + ".lng");

                FFileUtils.createFile(tNewLang);

                try {
                    tTrans = new FileWriter(tNewLang);
                } catch (IOException tEx1) {
                    tEx1.printStackTrace();
                }

                br = new BufferedWriter(tTrans);

                for (Map.Entry<String, String> tEntry : pWords.entrySet()) {
                    String tWord = tEntry.getValue();
                    // Keys must parse as integers; a key that does not stops all remaining
                    // languages through the outer catch.
                    int tId = Integer.valueOf(tEntry.getKey());

                    // A language takes ids strictly between its range start and start + 1000:
                    // range 2000 takes 2001 to 2999.
                    if (tId > tLangId && tId < tLangId + sBASE_LANGUAGE_START) {
                        br.write(tId + " " + tWord + "\n");
                    }
                }
                try {
                    br.close();
                } catch (IOException tEx) {
                    tEx.printStackTrace();
                }
            }
        } catch (Exception tEx) {
            tEx.printStackTrace();
        }
    }

    /**
     * Internal parse method.
     * 
     * @param pString
     *            the language string to parse.
     */
    private void parseLanguages(StringBuilder pString) {
        try {
            HashMap<FLanguage, Integer> tLanguges = FLanguageParser.parseLanguages(pString);
            // The range list is filled in the map's iteration order and is only sorted when
            // getRangeList is called.
            mMaps.setRangeList(new int[tLanguges.size()]);

            int i = 0;
            for (Integer tLanguageRange : tLanguges.values()) {
                mMaps.getRangeList()[i] = tLanguageRange;
                i++;
            }
        } catch (Exception tEx) {
            tEx.printStackTrace();
        }
    }

    /**
     * Returns the range type depending on pId and pType.
     * 
     * @param pId
     *            the id
     * @param pType
     *            the type
     * @return a type.
     */
    private ResourceType getRange(String pId, String pType) {
        // Checks run in this order and the first match wins. idToInt drops the "@", so an id that
        // is not numeric after it throws NumberFormatException. Examples: @0150 TXT is a color
        // (100 < 150 < 200), @1500 TXT is a translation (1000 to 2000 inclusive), @2500 TXT is
        // plain text, and @0100 TXT matches nothing.
        if (idToInt(pId) > sMIN_COLOR_ID_VALUE && idToInt(pId) < sMAX_COLOR_ID_VALUE
                && pType.trim().equals(sTXT)) {
            return ResourceType.COLOR;
        }
        if (idToInt(pId) < sMAX_TTF_ID_VALUE && pType.trim().equals(sTTF)) {
            return ResourceType.TTF;
        }
        if (idToInt(pId) < sMAX_BMP_ID_VALUE && pType.trim().equals(sBMP)) {
            // substring(2) drops the "@" and the next character, so @0350 parses as 350 and lands
            // in the 300 to 399 phonebook range.
            if (Integer.valueOf(pId.substring(2)) >= sPHONEBOOK_START
                    && Integer.valueOf(pId.substring(2)) <= sPHONEBOOK_MAX) {
                return ResourceType.PHONEBOOK;
            } else {
                return ResourceType.BMP;
            }
        }
        if (pId.equals(sLANGUAGE_TAG)) {
            return ResourceType.LANGUAGE;
        }
        // The resource name needs type TXT; the language tag is matched by id alone.
        if (pId.equals(sRESOURCE_TAG) && pType.trim().equals(sTXT)) {
            return ResourceType.RESOURCE;
        }
        // FNT matches regardless of id.
        if (pType.trim().equals(sFNT)) {
            return ResourceType.FNT;
        }
        if (idToInt(pId) >= sBASE_LANGUAGE_START && idToInt(pId) <= sBASE_LANGUAGE_START * 2
                && pType.trim().equals(sTXT)) {
            return ResourceType.TRANSLATION;
        }
        if (idToInt(pId) >= sBASE_LANGUAGE_START && pType.trim().equals(sTXT)) {
            return ResourceType.TXT;
        }
        return null;
    }

    /**
     * Sorts the given values into maps.
     * 
     * @param pId
     *            the id
     * @param pType
     *            the type
     * @param pValue
     *            the value
     */
    private void sortValues(String pId, String pType, String pValue) {

        ResourceType tRange = getRange(pId, pType);

        if (tRange != null) {
            switch (tRange) {
            case COLOR: {
                getColors().put(pId, pValue);
                break;
            }
            case TTF: {
                getTTFS().put(pId, pValue);
                break;
            }
            case PHONEBOOK: {
                getPhonebook().put(pId, pValue);
                break;
            }
            case BMP: {
                getBMPS().put(pId, pValue);
                break;
            }
            case LANGUAGE: {
                // A language line also rebuilds the range list from its value through
                // setLangeuages.
                StringBuilder tString = new StringBuilder(pValue);

                setLanguageSet(true);

                setLangeuages(tString);
                // Words are keyed without the "@". The first value for an id is kept and later
                // duplicates are ignored, whereas the other maps keep the last value.
                if (!getWords().containsKey(pId.substring(1))) {
                    getWords().put(pId.substring(1), pValue);
                }
                break;
            }
            case RESOURCE: {
                setResourceTagString(pValue);
                break;
            }
            case FNT: {
                getFonts().put(pId, pValue);
                break;
            }
            // Base-language lines go into three maps: words to translate, base language and words.
            case TRANSLATION: {
                getWordsToTranslate().put(pId, pValue);
                getBaseLanguage().put(pId, pValue);
                if (!getWords().containsKey(pId.substring(1))) {
                    getWords().put(pId.substring(1), pValue);
                }

                break;
            }
            case TXT: {
                if (!getWords().containsKey(pId.substring(1))) {
                    getWords().put(pId.substring(1), pValue);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Returns all available languages.
     * 
     * @return the languages.
     */
    public StringBuilder getLangeuages() {
        return mMaps.getLangeuages();
    }

    /**
     * Sets new languages.
     * 
     * @param pLangeuages
     *            an instance of <code>StringBuilder</code>.
     */
    public void setLangeuages(StringBuilder pLangeuages) {
        // The ranges are parsed before the string is stored, so the range list always matches the
        // last language value set.
        parseLanguages(pLangeuages);
        mMaps.setLangeuages(pLangeuages);
    }

    /**
     * Helper method to convert an id to an integer.
     * 
     * @param pId
     *            the id.
     * @return the parsed value.
     */
    private static int idToInt(String pId) {
        // "@0150" yields 150.
        return Integer.valueOf(pId.substring(1));
    }

    /**
     * Returns a map of the words that have to be translated.
     * 
     * @return a map.
     */
    public Map<String, String> getWordsToTranslate() {
        return mMaps.getWordsToTranslate();
    }

    /**
     * Sets a map with words to translate.
     * 
     * @param pWords
     *            a map of words.
     */
    public void setWordsToTranslate(Map<String, String> pWords) {
        mMaps.setWordsToTranslate(pWords);
    }

    /**
     * Returns a map of font IDs and file names of the fonts.
     * 
     * @return a map with keys and values.
     */
    public Map<String, String> getFonts() {
        return mMaps.getFonts();
    }

    /**
     * Sets a new map with font IDs and file names.
     * 
     * @param pFonts
     *            the map to set.
     */
    public void setFonts(Map<String, String> pFonts) {
        mMaps.setFonts(pFonts);
    }

    /**
     * Returns a map of the parsed bitmaps.
     * 
     * @return a map.
     */
    public Map<String, String> getBMPS() {
        return mMaps.getBMPS();
    }

    /**
     * sets a map of bitmaps
     * 
     * @param pBmps
     *            the map to set.
     */
    public void setBMPS(Map<String, String> pBmps) {
        mMaps.setBMPS(pBmps);
    }

    /**
     * Returns a map of colors parsed from the resources file.
     * 
     * @return a map with colors.
     */
    public Map<String, String> getColors() {
        return mMaps.getColors();
    }

    /**
     * Sets a map of colors to use.
     * 
     * @param pColors
     *            a map to set.
     */
    public void setColors(Map<String, String> pColors) {
        mMaps.setColors(pColors);
    }

    /**
     * Returns a map of TTF fonts.
     * 
     * @return a map with TTF fonts.
     */
    public Map<String, String> getTTFS() {
        return mMaps.getTTFS();
    }

    /**
     * Sets a new map of TTF fonts.
     * 
     * @param pTtfs
     *            the fonts to set.
     */
    public void setTTFS(Map<String, String> pTtfs) {
        mMaps.setTTFS(pTtfs);
    }

    /**
     * Returns a map of comments parsed from the resource file.
     * 
     * @return a comments map.
     */
    public Map<String, String> getComments() {
        return mMaps.getComments();
    }

    /**
     * Sets a new comments map.
     * 
     * @param pComments
     *            a map of comments to set.
     */
    public void setComments(Map<String, String> pComments) {
        mMaps.setComments(pComments);
    }

    /**
     * Returns a string that represents the resource name (tag value "@0001").
     * 
     * @return the resource name.
     */
    public String getResourceTagString() {
        return mMaps.getResourceTagString();
    }

    /**
     * Sets a new resource name.
     * 
     * @param pResourceTagString
     *            the resource name to use.
     */
    public void setResourceTagString(String pResourceTagString) {
        mMaps.setResourceTagString(pResourceTagString);
    }

    /**
     * Returns the enumeration value of the successor enumeration range.
     * 
     * @param pRange
     *            the range value.
     * @return the enumeration value of the successor range.
     */
    public int getSuccessor(int pRange) {
        // Returns the first entry greater than pRange in the array's current order. That is the
        // smallest such entry only after getRangeList has sorted the array. Returns 0 when there
        // is none or no language line was parsed.
        if (mMaps.getRangeList() != null) {
            int tSuccessor = 0;

            for (int i = 0; i < mMaps.getRangeList().length; i++) {

                if (mMaps.getRangeList()[i] > pRange) {
                    tSuccessor = mMaps.getRangeList()[i];
                    return tSuccessor;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first value that is lower than pRange's value.
     * 
     * @param pRange
     *            the range value.
     * @return the first value that is lower than pRange's value.
     */
    @SuppressWarnings("unused")
    private int getPrecursor(int pRange) {
        if (mMaps.getRangeList() != null) {
            for (int i = 0; i < mMaps.getRangeList().length; i++) {

                if (mMaps.getRangeList()[i] < pRange) {
                    return mMaps.getRangeList()[i];
                }
            }
        }
        return 0;
    }

    public int[] getRangeList() {
        // Sorts the parser's own array in place and returns it, so the caller shares it. Before
        // any language line the array is null and Arrays.sort throws NullPointerException.
        Arrays.sort(mMaps.getRangeList());
        return mMaps.getRangeList();
    }

    /**
     * Returns true if there are languages.
     * 
     * @return true or false.
     */
    public boolean isLanguageSet() {
        return mMaps.isLanguageSet();
    }

    /**
     * Sets the language flag.
     * 
     * @param pLanguageSet
     *            the language flag.
     */
    public void setLanguageSet(boolean pLanguageSet) {
        mMaps.setLanguageSet(pLanguageSet);
    }

    /**
     * Returns a map of words.
     * 
     * @return a map of words.
     */
    public Map<String, String> getWords() {
        return mMaps.getWords();
    }

    /**
     * Sets a new map of words.
     * 
     * @param pWords
     *            the map to set.
     */
    public void setWords(Map<String, String> pWords) {
        mMaps.setWords(pWords);
    }

    /**
     * Returns a map of base languages.
     * 
     * @return a map of base languages.
     */
    public Map<String, String> getBaseLanguage() {
        return mMaps.getBaseLanguage();
    }

    /**
     * Sets a map of base languages.
     * 
     * @param pBaseLanguage
     *            the base languages to set.
     */
    public void setBaseLanguage(Map<String, String> pBaseLanguage) {
        mMaps.setBaseLanguage(pBaseLanguage);
    }

    /**
     * Parses a buffered stream.
     * 
     * @param pReader
     *            the buffered reader.
     * @throws IOException
     *             if the reading of the stream fails.
     */
    public void parse(BufferedReader pReader) throws IOException {
        String tCurrentLine = null;

        // The reader is read to its end and left open for the caller to close.
        while ((tCurrentLine = pReader.readLine()) != null) {
            parseLine(tCurrentLine);
        }
    }

    /**
     * Returns a map of the phonebook entries.
     * 
     * @return a map of all entries.
     */
    public Map<String, String> getPhonebook() {
        return mMaps.getPhonebook();
    }

    /**
     * Sets a map of phonebook entries.
     * 
     * @param pPhonebook
     *            a phonebook map.
     */
    public void setPhonebook(Map<String, String> pPhonebook) {
        mMaps.setPhonebook(pPhonebook);
    }

    /**
     * Returns the next free range.
     * 
     * @return the next free range.
     */
    public int getPhonebookNextRange() {
        try {
            Map<String, String> tLanguges = getPhonebook();
            // Raises the current value to the largest phonebook id seen. It never decreases
            // between calls: with @0305 present the next range is 306.
            for (String tLanguageRange : tLanguges.values()) {
                int tLastLargerValue = getPhonebookCurrentVal();
                setPhonebookCurrentVal(Math.max(Integer.valueOf(
                        FMapUtil.getKeyFromValue(getPhonebook(), tLanguageRange).substring(1)),
                        tLastLargerValue));
            }
        } catch (Exception tEx) {
            tEx.printStackTrace();
        }
        // Once the largest id is 399, no range is left and -1 is returned.
        if (getPhonebookCurrentVal() + 1 <= sPHONEBOOK_MAX) {
            return getPhonebookCurrentVal() + 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the current value of a phonebook entry.
     * 
     * @return the current value to a phonebook entry.
     */
    public int getPhonebookCurrentVal() {
        return mPhonebookCurrentVal;
    }

    /**
     * Sets the current value of a phonebook entry.
     * 
     * @param pPhonebookCurrentVal
     *            the current value to a phonebook entry.
     */
    public void setPhonebookCurrentVal(int pPhonebookCurrentVal) {
        this.mPhonebookCurrentVal = pPhonebookCurrentVal;
    }

}

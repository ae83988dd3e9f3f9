/*
 * Parses a bracketed language list into a map from each language to its range start, and keeps
 * that map in static state shared across the program. getNextRange scans the stored map's values
 * for the highest range and offers the next free one, 1000 above it. FNewLanguageDialog reads
 * getNextRange, and FTranslationGui adds entries to the stored map directly.
 */
package de.jallefen.plugins.resourcegenerator;

import java.util.HashMap;
import java.util.StringTokenizer;

public class FLanguageParser {

    private static HashMap<FLanguage, Integer> mActiveLanguages;
    
    /**
     * Highest range seen so far. It starts at -1 and never goes down, because getNextRange keeps
     * the larger of it and each stored range.
     */
    private static int mNextRange = -1;

    public static HashMap<FLanguage, Integer> parseLanguages(
            StringBuilder pLanguages) throws Exception {
        HashMap<FLanguage, Integer> tActiveLanguages =
                new HashMap<FLanguage, Integer>();
        StringTokenizer tTokenizer =
                new StringTokenizer(pLanguages.toString(), "[]", false);
        while (tTokenizer.hasMoreElements()) {
            String tLanguageToken = tTokenizer.nextToken().trim();
            FLanguage tLanguage = new FLanguage(tLanguageToken);
            StringTokenizer tLanguageTokenizer =
                    new StringTokenizer(tLanguageToken, ",", false);
            // countTokens shrinks as tokens are consumed, so for "DE,German,1000" it is 3 at i=0
            // and 0 at i=1, and the body runs once. Fewer than three fields throw
            // NoSuchElementException, and a non-numeric third field throws NumberFormatException.
            for (int i = 0; i < tLanguageTokenizer.countTokens(); i++) {
                tLanguage.setIso(tLanguageTokenizer.nextToken().trim());
                tLanguage.setLanguage(tLanguageTokenizer.nextToken().trim());
                int tLanStart =
                        Integer.valueOf(tLanguageTokenizer.nextToken().trim());
                tLanguage.setLanguageRangeStart(tLanStart);
                tActiveLanguages.put(tLanguage, tLanStart);
            }
        }
        // The new map replaces any earlier one, so languages from earlier calls are dropped.
        setActiveLanguages(tActiveLanguages);
        return tActiveLanguages;
    }

    public static HashMap<FLanguage, Integer> getActiveLanguages() {
        return mActiveLanguages;
    }

    public static void setActiveLanguages(
            HashMap<FLanguage, Integer> pActiveLanguages) {
        mActiveLanguages = pActiveLanguages;
    }

    public static int getNextRange() {
        try {
            HashMap<FLanguage, Integer> tLanguges = getActiveLanguages();
            for (Integer tLanguageRange : tLanguges.values()) {
                int tLastLargerValue = getNext();
                setNext(Math.max(tLanguageRange, tLastLargerValue));
            }
        } catch (Exception tEx) {
            tEx.printStackTrace();
        }
        // With ranges 1000 and 2000 stored, mNextRange becomes 2000 and this returns 3000. With no
        // map set yet, the exception is printed and the first call returns 999.
        return getNext() + 1000;

    }

    public static int getNext() {
        return mNextRange;
    }

    public static void setNext(int pNextRange) {
        mNextRange = pNextRange;
    }

}

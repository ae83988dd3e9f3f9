/*
 * Holds one package-private FLanguageParser field and no methods, and every member of that class
 * is static.
 */
package de.jallefen.plugins.resourcegenerator;

public class FTranslation {
    
    FLanguageParser mLanGuageParser;

}

/*
 * Integer IDs for resource kinds. The top four bits carry the kind and ID_RES_MASK extracts them,
 * so both string constants share kind 1.
 */
package de.jallefen.plugins.resourcegenerator;

public class FResourceType {
    public static final int sID_RES_STRING = 0x10000000;
    public static final int sID_RES_LANGID = 0x10000002;
    public final static int ID_RES_FONT = 0x20000000;
    public final static int ID_RES_TTF = 0x30000000;
    public final static int ID_RES_BITMAP = 0x40000000;
    public final static int ID_RES_BLOCK = 0x50000000;
    public final static int ID_RES_MASK = 0xF0000000;
}

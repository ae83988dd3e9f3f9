/*
 * Plain holder for the state of one resource generation run. It keeps an RGB colour as three ints,
 * default images mapped to names, replacement files keyed by name, a file parser, an output byte
 * buffer and a RandomAccessFile. It has no logic; every field is read and written through its
 * getter and setter.
 */
package de.jallefen.plugins.resourcegenerator;

import java.awt.Image;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

public class FResourceGenerator {

    private int mRed;
    private int mGreen;
    private int mBlue;
    /**
     * Keys are java.awt images, not SWT ones.
     */
    private Map<Image, String> mDefaulImages;
    private Map<String, File> mReplacedImages;
    /**
     * FTranslationGui reaches this parser through the view's generator to update the word map.
     */
    private FFileParser mParser;
    private byte[] mOutput;
    private RandomAccessFile mRaf;

    /**
     * Stores both maps by reference. The colour stays 0,0,0, and the parser, output and file stay
     * null until their setters run.
     */
    public FResourceGenerator(Map<Image, String> pDefaulImages,
            Map<String, File> pReplacedImage) {
        mDefaulImages = pDefaulImages;
        mReplacedImages = pReplacedImage;
    }

    public int getRed() {
        return mRed;
    }

    public void setRed(int pRed) {
        mRed = pRed;
    }

    public int getGreen() {
        return mGreen;
    }

    public void setGreen(int pGreen) {
        mGreen = pGreen;
    }

    public int getBlue() {
        return mBlue;
    }

    public void setBlue(int pBlue) {
        mBlue = pBlue;
    }

    public Map<Image, String> getDefaulImages() {
        return mDefaulImages;
    }

    public void setDefaulImages(Map<Image, String> pDefaulImages) {
        mDefaulImages = pDefaulImages;
    }

    public Map<String, File> getReplacedImages() {
        return mReplacedImages;
    }

    public void setReplacedImage(Map<String, File> pReplacedImage) {
        mReplacedImages = pReplacedImage;
    }

    public FFileParser getParser() {
        return mParser;
    }

    public void setParser(FFileParser pParser) {
        mParser = pParser;
    }

    public byte[] getOutput() {
        return mOutput;
    }

    public void setOutput(byte[] pOutput) {
        mOutput = pOutput;
    }

    public RandomAccessFile getRaf() {
        return mRaf;
    }

    public void setRaf(RandomAccessFile pRaf) {
        mRaf = pRaf;
    }

}

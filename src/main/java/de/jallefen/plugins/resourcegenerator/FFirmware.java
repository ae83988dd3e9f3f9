/*
 * Holds a firmware image: its raw bytes, its file name, its sector counts, a compressed flag and a
 * property map of version numbers and hardware name. Version getters read the map and turn stored
 * strings into integers when they can. asCompressed gzips the bytes into a new FFirmware and
 * copies the other fields and properties, leaving this instance unchanged. Accessors lock either
 * the instance or the property map, so a caller can read and write from several threads.
 */
package de.jallefen.plugins.resourcegenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Encapsulates a firmware image.
 */
public class FFirmware {

    /**
     * Upper size bounds in bytes: 60 * 16 * 1024 = 983040 for raw data and 44 * 16 * 1024 = 720896
     * for gzipped data; asCompressed checks the gzip bound.
     */
    static final int MAX_FIRMWARE_LEN = 60 * 16 * 1024;
    static final int MAX_FIRMWARE_GZ_LEN = 44 * 16 * 1024;

    /**
     * Keys into mProperties under which the typed version and hardware accessors store their
     * values.
     */
    private static final String VERSION_MAJOR = "VERSION_MAJOR";
    private static final String VERSION_MINOR = "VERSION_MINOR";
    private static final String VERSION_BUILD = "VERSION_BUILD";
    private static final String HARDWARE = "HARDWARE";

    /**
     * Properties map.
     */
    private Map<String, Object> mProperties = new HashMap<String, Object>();
    /**
     * Data.
     */
    private byte[] mData;
    /**
     * Filename.
     */
    private String mFilename;
    /**
     * Sectors.
     */
    private int mSectors;
    /**
     * Compressed sectors.
     */
    private int mCompresdSectors;
    /**
     * Compressed flag.
     */
    private boolean mCompressed = false;

    /**
     * Sector count starts at zero; no data, file name or properties are set yet.
     */
    public FFirmware() {
        mSectors = 0;
    }

    public FFirmware(String pFilename) {
        this();
        mFilename = pFilename;
    }

    /**
     * @return the data
     */
    public final synchronized byte[] getData() {
        return mData;
    }

    /**
     * @param pData
     *            the data to set
     */
    public final synchronized void setData(byte[] pData) {
        mData = pData;
    }

    /**
     * Takes any Object, so a version key may hold a String here; getValueAsInteger accepts that.
     */
    public void setProperty(String pKey, Object pValue) {
        synchronized (mProperties) {
            mProperties.put(pKey, pValue);
        }
    }

    public boolean hasProperty(String pKey) {
        synchronized (mProperties) {
            return mProperties.containsKey(pKey);
        }
    }

    /**
     * @return the filename
     */
    public final synchronized String getFilename() {
        return mFilename;
    }

    /**
     * @param pFilename
     *            the filename to set
     */
    public final synchronized void setFilename(String pFilename) {
        mFilename = pFilename;
    }

    /**
     * @return compressed flag.
     */
    public final synchronized boolean isCompressed() {
        return mCompressed;
    }

    /**
     * @param pCompressed
     *            set compressed flag.
     */
    public final synchronized void setCompressed(boolean pCompressed) {
        this.mCompressed = pCompressed;
    }

    /**
     * @return amount of occupied sectors
     */
    public final synchronized int getSectors() {
        return mSectors;
    }

    /**
     * @param pSectors
     *            the amount of sectors to set
     */
    public final synchronized void setSectors(int pSectors) {
        mSectors = pSectors;
    }

    /**
     * @return the length of data
     */
    public final synchronized int getLength() {
        // A missing data array counts as length 0 rather than failing.
        return mData != null ? mData.length : 0;
    }

    /**
     * Yields 0 when the key is absent, holds a non-numeric string or holds another type. A
     * parsable string such as "7" is replaced in the map by Integer 7, so later reads return it
     * without parsing again.
     */
    private int getValueAsInteger(String pKey) {
        synchronized (mProperties) {
            Object tValue = mProperties.get(pKey);
            if (tValue == null) {
                return 0;
            }
            if (tValue instanceof Integer) {
                return (Integer) tValue;
            } else if (tValue instanceof String) {
                try {
                    Integer tInt = Integer.valueOf((String) tValue);
                    mProperties.put(pKey, tInt);
                    return tInt;
                } catch (Exception e) {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * @return the major
     */
    public final int getMajor() {
        return getValueAsInteger(VERSION_MAJOR);
    }

    /**
     * @param pMajor
     *            the major to set
     */
    public final synchronized void setMajor(int pMajor) {
        synchronized (mProperties) {
            mProperties.put(VERSION_MAJOR, pMajor);
        }
    }

    /**
     * @return the minor
     */
    public final int getMinor() {
        return getValueAsInteger(VERSION_MINOR);
    }

    /**
     * @param pMinor
     *            the minor to set
     */
    public final synchronized void setMinor(int pMinor) {
        synchronized (mProperties) {
            mProperties.put(VERSION_MINOR, pMinor);
        }
    }

    /**
     * @return the build
     */
    public final int getBuild() {
        return getValueAsInteger(VERSION_BUILD);
    }

    /**
     * @param pBuild
     *            the build to set
     */
    public final synchronized void setBuild(int pBuild) {
        synchronized (mProperties) {
            mProperties.put(VERSION_BUILD, pBuild);
        }
    }

    /**
     * @return the hardware
     */
    public final synchronized String getHardware() {
        synchronized (mProperties) {
            Object tValue = mProperties.get(HARDWARE);
            // Returns null both when the key is absent and when it holds a non-string value set
            // through setProperty.
            return (tValue == null || !(tValue instanceof String)) ? null : (String) tValue;
        }
    }

    /**
     * @param pHardware
     *            the hardware to set
     */
    public final synchronized void setHardware(String pHardware) {
        synchronized (mProperties) {
            mProperties.put(HARDWARE, pHardware);
        }
    }

    /**
     * Yields a new gzipped copy, or this same object when it is already flagged as compressed.
     */
    public synchronized FFirmware asCompressed() throws FirmwareException {

        if (mCompressed) {
            return this;
        }

        ByteArrayOutputStream tOut = null;
        GZIPOutputStream tZip = null;

        try {

            tOut = new ByteArrayOutputStream(getLength());
            tZip = new GZIPOutputStream(tOut);
            tZip.write(mData, 0, mData.length);
            // Closing the gzip stream finishes it and writes the gzip trailer; reading tOut before
            // this point would give incomplete data.
            try {
                tZip.close();
            } catch (Exception e) {
                /* Ignore. */
            }

            FFirmware tFw = new FFirmware();
            tFw.setFilename(getFilename());
            tFw.setSectors(getSectors());
            tFw.setCompressed(true);
            tFw.setData(tOut.toByteArray());
            // The new object keeps the uncompressed sector count in setSectors as well as the
            // compressed one.
            tFw.setCompresdSectors(getCompresdSectors());
            synchronized (mProperties) {
                // Copies the entries into the new object's own map, so later setProperty calls on
                // either object do not show in the other.
                tFw.mProperties.putAll(mProperties);
            }

            // The size is checked after the copy is built. A result under 2 bytes or above 720896
            // bytes raises FirmwareException and the copy is discarded.
            if (tOut.size() < 2 || tOut.size() > MAX_FIRMWARE_GZ_LEN) {
                throw new FirmwareException("Compressed firmware has invalid size.");
            }

            return tFw;

        } catch (IOException e) {
            // An IOException from writing is wrapped, so callers only handle FirmwareException.
            throw new FirmwareException("Error compressing firmware.", e);
        } finally {
            try {
                tOut.close();
            } catch (Exception e) {
                /* Ignore. */
            }
        }
    }

    /**
     * @return the compresdSectors
     */
    public synchronized int getCompresdSectors() {
        return mCompresdSectors;
    }

    /**
     * @param pCompresdSectors
     *            the compresdSectors to set
     */
    public synchronized void setCompresdSectors(int pCompresdSectors) {
        this.mCompresdSectors = pCompresdSectors;
    }

}

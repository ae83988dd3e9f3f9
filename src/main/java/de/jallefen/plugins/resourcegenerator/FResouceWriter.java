package de.jallefen.plugins.resourcegenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FResouceWriter {
    
    /**
     * Reads the whole file into an array sized by File.length().
     */
    public static byte[] getBytesFromFile(File pFile) throws IOException {
        InputStream tIs = new FileInputStream(pFile);

        // Get the size of the file
        long tLength = pFile.length();

        // Create the byte array to hold the data
        byte[] tBytes = new byte[(int) tLength];

        // Read in the bytes
        int tOffset = 0;
        int tNumRead = 0;
        // A single read may return fewer bytes than asked. Keep reading until the array is full or
        // read returns -1.
        while ((tOffset < tBytes.length)
                && ((tNumRead = tIs.read(tBytes, tOffset, tBytes.length
                        - tOffset)) >= 0)) {
            tOffset += tNumRead;
        }

        // Ensure all the bytes have been read in
        if (tOffset < tBytes.length) {
            tIs.close();
            throw new IOException("Could not completely read file "
                    + pFile.getName());
        }

        // Close the input stream and return bytes
        tIs.close();
        return tBytes;
    }

    public static void write(File pFile) {
    }
    
}

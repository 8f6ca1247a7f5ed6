package com.meldelix.sdk.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

   
    /**
     * Saves some text to a file.
     *
     * @param dir The directory of the file
     * @param filename The filename of the file.
     * @param text The text to save to the file.
     * @param append True if we're to append to the file, otherwise, the file is
     * written.
     *
     * @return True if the file was saved successfully, otherwise returns false.
     */
    
    public static boolean saveTextFile( File dir, String filename, CharSequence text, boolean append )
    {
        boolean success;
        if ( null != text ) {
            // Uses the default charset. Null text returns false without touching the file.
            success = saveToFile( dir, filename, text.toString().getBytes(), append );
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Saves some bytes to a file.
     *
     * @param dir The directory of the file
     * @param filename The filename of the file.
     * @param data The byte array to save to the file.
     * @param append True if we're to append to the file, otherwise, the file is
     * written.
     *
     * @return True if the file was saved successfully, otherwise returns false.
     */
    
    public static boolean saveToFile( File dir, String filename, byte[] data, boolean append ) {
        boolean success = false;
        File filePath = new File( dir, filename );
        FileOutputStream fileOut;
        BufferedOutputStream bufferedOutStream = null;
        try {
            // Opening creates the file, and truncates it when append is false, before data is
            // checked. Null or empty data with append false therefore empties the file and still
            // returns false.
            fileOut = new FileOutputStream( filePath, append );
            bufferedOutStream = new BufferedOutputStream( fileOut );
            if ((null != bufferedOutStream) && (null != data) && (data.length > 0)) {
                bufferedOutStream.write( data );
                // The write may only fill the buffer. Bytes reach the file on close(), and a close
                // failure turns success back to false.
                success = true;
            }
        } catch ( FileNotFoundException fnfe ) {
            android.util.Log.e( "FileUtils", "file not found: " + filePath.getAbsolutePath() + ", " + fnfe.getMessage() );
        } catch ( IOException ioe ) {
            android.util.Log.e( "FileUtils", "error writing file: " + filePath.getAbsolutePath() + ", " + ioe.getMessage() );
        } finally {
            // close the output stream in all cases.
            if (null != bufferedOutStream) {
                try {
                    bufferedOutStream.close();
                } catch (IOException ioe) {
                    android.util.Log.e("FileUtils", "error closing output stream: " + ioe.getMessage());
                    success = false;
                }
            }
        }

        return success;
    }
}

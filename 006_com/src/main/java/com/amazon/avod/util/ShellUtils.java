package com.amazon.avod.util;

import com.google.common.base.Joiner;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility class to help with capturing shell command output.
 */
public class ShellUtils {
    /**
     * Capture output from an external command. Output is written to the given stream.
     *
     * @param args command and arguments split into array
     * @param stream stream to capture output into
     */
    public static void captureCommandOutput(final String[] args, final OutputStream stream) {

        // Output is copied in chunks of up to 1024 bytes. Only the process's standard output is
        // read.
        final byte[] bytes = new byte[1024];

        try {
            final ProcessBuilder processBuilder = new ProcessBuilder(args);
            final Process process = processBuilder.start(); //may throw IOException
            final BufferedInputStream processStream = new BufferedInputStream(process.getInputStream());
            
            int readByte = processStream.read(bytes);
            // read returns -1 at end of stream. A zero-length read just loops again.
            while (readByte >=0) {
                stream.write(bytes, 0, readByte);
                readByte = processStream.read(bytes);
            }
            processStream.close();

        } catch (IOException ioe) {
            // On failure the command, joined by spaces, is written as an error line to the same
            // stream, possibly after partial output already copied.
            String errorText = Joiner.on(" ").join(args);
            errorText = "Error reading from " + errorText + "\n";

            try {
                // Encoded with the platform default charset. The caller keeps ownership of the
                // stream, which is never closed here.
                stream.write(errorText.getBytes());
            } catch (IOException e) {
                // the error message could not be written either; ignore
            }
        }
    }

}

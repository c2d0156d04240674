/*
 * Installs the CA certificate bundle from the app's assets into Ruby's data directory, where Ruby
 * checks HTTPS certificate trust. updateRubyCaBundle compares the version string stored in
 * SharedPreferences with a fixed one. On a mismatch it creates the certificate directory, and
 * installCertificate opens the asset. replaceFile then deletes and recreates the target file, and
 * copyFile streams the bytes across. The stored version is written only after a full copy, so a
 * failed install is tried again on the next call.
 */
package com.amazon.blasthtml5android;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RubyCertificateManager {

    private static final String TAG = RubyCertificateManager.class.getSimpleName();

    /**
     * Path, relative to {@code rubyDataPath}, of the bundle Ruby uses when validating HTTPS certificate trust.
     */
    private static final String CERTIFICATE_DIR = "/data/platform/android/cacerts/";

    private static final String CERTIFICATE_NAME = "cacert.pem";

    /**
     * Key under which the installed bundle version is recorded in SharedPreferences
     */
    private static final String BUNDLE_COMMIT_HASH_KEY = "bundleCommitHash";

    /**
     * Buffer size in bytes for each read in copyFile; the last chunk of the asset may be shorter.
     */
    private static final int CHUNK_SIZE = 4096;

    private final AssetManager assetManager;
    private final SharedPreferences preferences;
    private final String rubyDataPath;

    public RubyCertificateManager(AssetManager assetManager, SharedPreferences preferences, String rubyDataPath) {

        this.assetManager = assetManager;
        this.preferences = preferences;
        this.rubyDataPath = rubyDataPath;
    }

    /**
     * Returns true when the bundle already has the fixed version or was installed now. Returns
     * false when the directory could not be made, the file could not be replaced or the copy
     * threw; an IOException is logged here, not propagated.
     */
    public boolean updateRubyCaBundle() {
        String installedBundleCommitHash = preferences.getString(BUNDLE_COMMIT_HASH_KEY, null);


        if (false == "33a7de7-dirty".equals(installedBundleCommitHash)) {
            Log.d(TAG, "Installing CA Bundle.");

            File certificateDir = new File(rubyDataPath, CERTIFICATE_DIR);
            // mkdirs returns false when the directory already exists, so exists() is checked as
            // well; without it every call after the first would fail here.
            boolean dirsExist = (certificateDir.mkdirs() || certificateDir.exists());
            if (dirsExist) {
                final File certificateFile = new File(certificateDir.getAbsolutePath(), CERTIFICATE_NAME);
                try {
                    if (installCertificate(certificateFile)) {
                        // apply writes the preference in the background, and it runs only after
                        // the copy finished, so a partial file is never recorded as installed.
                        preferences.edit().putString(BUNDLE_COMMIT_HASH_KEY, "33a7de7-dirty").apply();
                        return true;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Failed to copy CA certificate!");
                }
            } else {
                Log.e(TAG, "Can't create certificate directory!");
            }
            return false;
        } else {
            Log.v(TAG, "Skipping CA bundle install.");
        }

        return true;
    }

    private boolean installCertificate(File oldCertificateFile) throws IOException {
        boolean copySucceeded;
        // try-with-resources closes the asset stream whether replaceFile returns or throws.
        try (InputStream newCertificate = assetManager.open(CERTIFICATE_NAME)) {
            copySucceeded = replaceFile(oldCertificateFile, newCertificate);
        }

        return copySucceeded;
    }


    private boolean replaceFile(File oldCertificateFile, InputStream newCertificate) throws IOException {
        // A missing file counts as deleted; only an existing file that delete refuses to remove
        // stops the replace.
        boolean deleteFailed = oldCertificateFile.exists() && ! oldCertificateFile.delete();
        boolean createNewSuccessful = false;
        if (! deleteFailed) {
            if (oldCertificateFile.createNewFile()) {
                createNewSuccessful = true;
                try (OutputStream destination = new FileOutputStream(oldCertificateFile)) {
                    copyFile(newCertificate, destination);
                }
            } else {
                Log.e(TAG, "Can't create new certificate!");
            }
        } else {
            Log.e(TAG, "Can't delete old certificate!");

        }
        // True only when the old file is gone and a new one was created and filled. An IOException
        // from the copy propagates to updateRubyCaBundle instead.
        return !deleteFailed && createNewSuccessful;
    }


    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[CHUNK_SIZE];
        int read;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // actually read.
        while((read = in.read(buffer)) > 0){
            out.write(buffer, 0, read);
        }
    }

}

/*
 * Handles an inspection broadcast by choosing a dump directory from the "directory-name" extra or
 * the current date, rejecting names that resolve outside InspectorTool.DIRECTORY, and creating it.
 * Each still-live registered inspectable then gets a fresh WriterFactory for that directory and
 * the package name. Inspectables are held by weak references, and cleared entries are pruned both
 * in removeInspector and while onReceive walks the list.
 */
package com.amazon.sau.inspector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.sau.Utils;
import com.amazon.sau.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The broadcast receiver class for {@link InspectorTool}.
 */
class InspectorReceiver extends BroadcastReceiver {

    private static final String TAG = Utils.getTag(InspectorReceiver.class);

    private final Logger log = new Logger(TAG, TAG);

    /**
     * Weak references keep registration from holding inspectables alive; entries whose referent
     * was collected are dropped lazily during later walks.
     */
    private List<WeakReference<IInspectable>> inspectors;

    /**
     * Constructor.
     */
    InspectorReceiver() {
        inspectors = new ArrayList<WeakReference<IInspectable>>();
    }

    /**
     * Adds an inspector.
     */
    void addInspector(IInspectable inspector) {
        inspectors.add(new WeakReference<IInspectable>(inspector));
    }

    /**
     * Removes the inspector from notification list.
     * 
     * @param inspector Inspector to remove.
     * @return Whether no inspectors are left in the list.
     */
    boolean removeInspector(IInspectable inspector) {
        // Removing through the iterator allows deletion mid-walk; every entry identical to the
        // argument is removed, so an inspector added twice goes entirely.
        Iterator<WeakReference<IInspectable>> it = inspectors.iterator();

        while (it.hasNext()) {
            IInspectable i = it.next().get();
            if (i == null) {
                it.remove();
            } else if (i == inspector) {
                it.remove();
            }
        }

        // Counts after pruning, so true also when only collected references had remained.
        return inspectors.isEmpty();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Let the world know we got something
        Toast.makeText(context, "Inspector invoked for " + context.getPackageName(),
                Toast.LENGTH_LONG).show();

        String dirName = null;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            dirName = extras.getString("directory-name");
        }

        // Without the extra, the date string names the directory, so separate broadcasts usually
        // write to separate folders.
        if (dirName == null) {
            dirName = (new Date()).toString();
        }

        dirName = InspectorTool.DIRECTORY + dirName + "/";
        // A name such as "../x" canonicalizes outside the base, so the broadcast is dropped before
        // any directory is created.
        if (!isWithinDirectory(InspectorTool.DIRECTORY, dirName)) {
            log.e("Directory name must stay inside the inspector directory.");
            return;
        }

        if (FileUtils.createDirectory(dirName) == false) {
            log.e("Cannot create usable directory.");
            return;
        }

        String applicationName = context.getPackageName();

        Iterator<WeakReference<IInspectable>> it = inspectors.iterator();
        while (it.hasNext()) {
            IInspectable i = it.next().get();
            if (i == null) {
                it.remove();
            } else {
                // Each inspectable gets its own factory and writer list; an IOException from one
                // is logged and the loop continues with the rest.
                WriterFactory factory = new WriterFactory(dirName, applicationName);
                try {
                    i.onInspection(factory);
                } catch (FileNotFoundException fnfe) {
                    log.e("Unable to dump to file: " + fnfe.getMessage());
                } catch (IOException ioe) {
                    log.e("Unable to dump to file: " + ioe.getMessage());
                }
            }
        }

        // One final toast
        Toast.makeText(context,
                applicationName + " Application has finished writing to inspector",
                Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Tells whether {@code path} resolves to {@code base} or a location beneath it.
     */
    private static boolean isWithinDirectory(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            if (targetPath.equals(basePath)) {
                return true;
            }
            // The trailing separator stops a sibling like "/a/inspector2" from matching base
            // "/a/inspector" by plain prefix.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            // A path whose canonical form cannot be resolved counts as outside the base.
            return false;
        }
    }

}

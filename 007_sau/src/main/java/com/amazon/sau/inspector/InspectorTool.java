package com.amazon.sau.inspector;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

/**
 * Lets objects dump their state on request. Registered {@link IInspectable}s are asked to write
 * their state into a folder under {@link #DIRECTORY} when the {@link #ACTION_INSPECT} broadcast
 * arrives, with the folder named by its "directory-name" extra.
 */
public final class InspectorTool {

    /** The folder under which each invocation writes its folder; it ends with a separator. */
    public static final String DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/inspector/";

    /** The broadcast that invokes the inspector. */
    public static final String ACTION_INSPECT = "com.amazon.sau.inspector.INSPECT";

    private static InspectorReceiver receiver;

    private InspectorTool() {
    }

    /**
     * Adds an inspectable, registering the broadcast receiver with the first one.
     *
     * @param context Any context of the application.
     * @param inspector Object to ask for its state.
     */
    public static synchronized void registerInspector(Context context, IInspectable inspector) {
        if (receiver == null) {
            receiver = new InspectorReceiver();
            Context appContext = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(ACTION_INSPECT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, Manifest.permission.DUMP, null,
                        Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter, Manifest.permission.DUMP, null);
            }
        }
        receiver.addInspector(inspector);
    }

    /**
     * Removes an inspectable, unregistering the broadcast receiver with the last one.
     *
     * @param context Any context of the application.
     * @param inspector Object registered before.
     */
    public static synchronized void unregisterInspector(Context context, IInspectable inspector) {
        if (receiver != null && receiver.removeInspector(inspector)) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}

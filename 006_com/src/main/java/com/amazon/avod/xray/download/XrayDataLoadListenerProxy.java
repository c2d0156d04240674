/*
 * Forwards each X-Ray data load callback to every listener held by the SetListenerProxy base, so a
 * single object can be registered wherever one XrayDataLoadListener is expected.
 */
package com.amazon.avod.xray.download;

import com.amazon.avod.listeners.SetListenerProxy;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class XrayDataLoadListenerProxy extends SetListenerProxy<XrayDataLoadListener>
                                              implements XrayDataLoadListener {

    @Override
    public void onDataLoadProgressUpdate(@Nonnull final XrayIndexLoadStatus indexLoadStatus) {
        // Each listener receives the same status object in turn, on the calling thread.
        for (final XrayDataLoadListener l : getListeners()) {
            l.onDataLoadProgressUpdate(indexLoadStatus);
        }
    }

    @Override
    public void onDataResponse(@Nonnull final XrayIndexLoadStatus result) {
        for (final XrayDataLoadListener l : getListeners()) {
            l.onDataResponse(result);
        }
    }
}

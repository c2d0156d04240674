package com.amazon.avod.cms;

import android.content.Context;

import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;

import java.util.concurrent.atomic.AtomicReference;

/** The launcher's side of the carousel: what the app published to it (the stand-in records it). */
final class Launcher {
    private Launcher() {
    }

    static CMSServer server(final Context context) {
        final AtomicReference<CMSServer> server = new AtomicReference<>();
        CMSApi.instance(context).connect(new CMSApi.ConnectionCallback() {
            @Override
            public void onConnect(final CMSServer connected) {
                server.set(connected);
            }

            @Override
            public void onConnectException(final Throwable exception) {
                throw new IllegalStateException(exception);
            }

            @Override
            public void onDisconnect() {
            }
        });
        return server.get();
    }
}

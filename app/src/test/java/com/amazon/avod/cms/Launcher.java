package com.amazon.avod.cms;

import android.content.Context;

import com.amazon.avod.download.DownloadSteps;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.VideoItem;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The launcher's side of the carousel: what the app published to it (the stand-in records it), the user's verbs. */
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

    /**
     * The user acts on the app's video item on the launcher: the verb reaches the app's callback as from another
     * process, on a thread of its own, while the app runs (at most a minute).
     *
     * @return the app's answer
     */
    static Callback.Result execute(final Context context, final String verb, final String id) throws Exception {
        final FutureTask<Callback.Result> call = new FutureTask<>(() -> CMSApi.instance(context)
                .execute(CMSConstants.CMS_SOURCE_URI, VideoItem.getLibraryUri(), id, verb));
        new Thread(call, "Launcher").start();
        DownloadSteps.await(call::isDone, true);
        return call.get(1, TimeUnit.SECONDS);
    }
}

package com.amazon.whisperlink.services;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.avod.StartApp;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Flags;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;

/** A server of one thread still runs work besides the loop that accepts its connections. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WPServerTest {
    /** A device-bound callback for the own device: served through a transport that carries bytes. */
    static class Callback extends DefaultCallback {
        Callback() {
            getDescription().setFlags(Flags.REQUIRE_DEVICE.getValue());
            getDescription().setAccessLevel(AccessLevel.LOCAL.getValue());
        }

        @Override public Object getProcessorImpl() { return this; }
        @Override public TProcessor createProcessor() { return (in, out) -> false; }
    }

    @Test
    public void aOneThreadServerRunsWork() throws Exception {
        LoopbackNetwork.isolate();
        final Application app = StartApp.startApp();
        LoopbackNetwork.bindPlatform(app);
        final WPServer server = new WPServer(new WPProcessor[] { new Callback() }, 1);
        server.start();
        try {
            final CountDownLatch ran = new CountDownLatch(1);
            server.execute(ran::countDown);
            assertTrue("work queued behind the accept loop", ran.await(5, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }
}

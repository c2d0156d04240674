package com.amazon.avod.playbackclient.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import amazon.android.di.AsyncDependencyInjectingApplication;

import com.amazon.avod.StartApp;
import com.amazon.avod.playbackclient.PlaybackSteps;
import com.amazon.avod.sdk.internal.aidl.AivPlaybackSdk;
import com.amazon.avod.sdk.internal.aidl.PlaybackSdkEventContext;
import com.amazon.avod.sdk.internal.aidl.PlaybackSdkEventResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Another app binds the playback SDK service and, through its AIDL interface, plays a trailer and hears it start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class PlaybackSdkServiceTest {
    @Test
    public void aBoundClientPlaysATrailerAndHearsItStart() throws Exception {
        final AivPlaybackSdk sdk = bind(StartApp.startAppOnWifi());

        final List<String> events = new CopyOnWriteArrayList<>();
        final Bundle params = new Bundle();
        params.putString("playTrailer", "T");
        sdk.startPlayback(PlaybackSteps.TITLE, params, new PlaybackSdkEventResponse.Stub() {
            @Override
            public void onStart(final PlaybackSdkEventContext context) {
                events.add("start");
            }

            @Override
            public void onResume(final PlaybackSdkEventContext context) {
            }

            @Override
            public void onSeekStart(final long position, final PlaybackSdkEventContext context) {
            }

            @Override
            public void onSeekEnd(final PlaybackSdkEventContext context) {
            }

            @Override
            public void onPause(final PlaybackSdkEventContext context) {
            }

            @Override
            public void onStop(final PlaybackSdkEventContext context) {
            }
        });
        StartApp.start(StartApp.nextStartedActivity());
        PlaybackSteps.await(() -> events.contains("start"), "no start event: " + events);
    }

    /** Binds the playback SDK service as another app does, once the app is up, and returns its AIDL interface. */
    static AivPlaybackSdk bind(final Application app) throws Exception {
        // A client binds once the app is up: its media system answers only after the app's start.
        ((AsyncDependencyInjectingApplication) app).waitUntilAfterInjection();
        final AtomicReference<AivPlaybackSdk> sdk = new AtomicReference<>();
        app.bindService(new Intent().setClassName(app, PlaybackSdkService.class.getName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder binder) {
                sdk.set(AivPlaybackSdk.Stub.asInterface(binder));
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        PlaybackSteps.await(() -> sdk.get() != null, "not bound");
        return sdk.get();
    }
}

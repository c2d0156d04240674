package com.amazon.avod.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import amazon.android.di.DependencyInjectorFactory;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.avod.media.download.DownloadStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.robolectric.shadows.ShadowStatFs;

import stubs.catalogue.CatalogueServer;

/** Steps the download jobs' tests share: the device on Wi-Fi with free storage, a download started on a detail page. */
public final class DownloadSteps {
    /** A movie the catalogue's account owns (catalogue.json), so it may be downloaded. */
    public static final String OWNED_MOVIE = "B00CAT0001";

    private DownloadSteps() {
    }

    /** Puts the device on Wi-Fi with about 2 GB free, opens the title's detail page and presses Download. */
    public static void startFromDetailPage(final Application app, final String asin) throws Exception {
        startFromDetailPage(app, asin, ConnectivityManager.TYPE_WIFI);
    }

    /** The same on a network of the given type ({@code ConnectivityManager.TYPE_...}). */
    public static void startFromDetailPage(final Application app, final String asin, final int network) throws Exception {
        StartApp.connect(network);
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000);
        StartApp.start(new Intent().setClassName(app, DetailPageActivity.class.getName()).putExtra("asin", asin));
        StartApp.sActivity.findViewById(R.id.StartDownloadButton).performClick();
    }

    /**
     * Lets the app run until the value is as expected, for at most a minute.
     *
     * @return the value then
     */
    public static <T> T await(final Supplier<T> value, @Nullable final T expected) throws InterruptedException {
        T now = value.get();
        for (final long end = System.currentTimeMillis() + 60_000; !Objects.equals(now, expected)
                && System.currentTimeMillis() < end; now = value.get()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return now;
    }

    /** @return the status of the title's download, or null when there is none. */
    @Nullable
    public static DownloadStatus status(final Application app, final String asin) {
        final ClientDownloadInfo info = DependencyInjectorFactory.getDependencyInjector(app)
                .getInstance(ClientDownloadManager.class).getDownloadInfo(asin);
        return info == null ? null : info.getDownloadInfo().getStatus();
    }

    /** @return the licence requests the catalogue server received (and refused), each as its parameters. */
    public static List<String> licenceRequests() {
        final List<String> licences = new ArrayList<>();
        for (final String request : CatalogueServer.getServiceRequests()) {
            if (request.startsWith("drm/GetPlayReadyLicense ")) {
                licences.add(request.substring(request.indexOf(' ') + 1));
            }
        }
        return licences;
    }

    /** @return "title: status" of each download notification on the device. */
    public static String notifications(final Application app) {
        final StringBuilder out = new StringBuilder();
        final List<Notification> all =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (final Notification notification : all) {
            out.append(out.length() == 0 ? "" : "\n").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return out.toString();
    }
}

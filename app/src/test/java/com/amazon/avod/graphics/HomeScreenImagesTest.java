package com.amazon.avod.graphics;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.HomeScreenActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The home screen's cover art and hero images come from the catalogue's image files, through the disk cache. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class HomeScreenImagesTest {
    @Test
    public void coversAndHeroImagesShowTheCataloguesImages() throws Exception {
        final Application app = StartApp.startApp();
        final String screen = StartApp.start(new Intent(app, HomeScreenActivity.class));
        final List<Bitmap> shown = new ArrayList<>();
        collect(StartApp.sActivity.getWindow().getDecorView(), shown);

        for (final String image : new String[] {"cover_B00CAT0001", "cover_B00CAT0004", "hero_B00CAT0001"}) {
            final Bitmap served;
            try (InputStream in = getClass().getResourceAsStream("/catalogue/images/" + image + ".png")) {
                served = BitmapFactory.decodeStream(in);
            }
            assertTrue(image + " on " + screen, shown.stream().anyMatch(bitmap -> bitmap.getWidth() == served.getWidth()
                    && bitmap.getHeight() == served.getHeight()
                    && bitmap.getPixel(served.getWidth() / 2, served.getHeight() / 2) == served.getPixel(served.getWidth() / 2, served.getHeight() / 2)));
            assertTrue(image, Arrays.stream(new File(app.getCacheDir(), "images").list()).anyMatch(name -> name.startsWith(image + ".")));
        }
    }

    private static void collect(final View view, final List<Bitmap> bitmaps) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            bitmaps.add(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), bitmaps);
        }
    }
}

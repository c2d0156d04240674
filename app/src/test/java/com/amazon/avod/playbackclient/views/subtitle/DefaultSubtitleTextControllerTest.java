package com.amazon.avod.playbackclient.views.subtitle;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.playbackclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On a screen of twice the baseline density, subtitles take the base text size the resources give in pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "xhdpi")
public class DefaultSubtitleTextControllerTest {
    @Test
    public void aPresetOfUnscaledTextKeepsTheBaseSize() {
        final Context context = RuntimeEnvironment.getApplication();
        final FrameLayout root = new FrameLayout(context);
        final RelativeLayout container = new RelativeLayout(context);
        container.setId(R.id.SubtitleContainer);
        final TextView text = new TextView(context);
        text.setId(R.id.SubtitleView);
        text.setBackground(new GradientDrawable());
        container.addView(text);
        root.addView(container);
        final DefaultSubtitleTextController controller = new DefaultSubtitleTextController(root);

        controller.applyRenderPreset(new SubtitleRenderPresetsDeviceRetriever().getDefaultPresets().getList().get(0));

        final float basePixels = context.getResources().getDimensionPixelSize(R.dimen.avod_subtitle_base_text_size);
        assertEquals(basePixels, text.getTextSize(), 0.5f);
        controller.applyFontScale(1.0f);
        assertEquals(basePixels, text.getTextSize(), 0.5f);
    }
}

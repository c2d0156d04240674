package com.amazon.blasthtml5android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The remote keys that reach the web client, as the DOM key codes its page reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlastKeysTest {
    @Test
    public void remoteKeysReachThePageAsDomKeyCodes() {
        assertEquals(37, BlastKeys.transform(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(40, BlastKeys.transform(KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(13, BlastKeys.transform(KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(13, BlastKeys.transform(KeyEvent.KEYCODE_ENTER));
        assertEquals(166, BlastKeys.transform(KeyEvent.KEYCODE_BACK));
        assertEquals(179, BlastKeys.transform(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
    }

    @Test
    public void otherKeysStayWithTheShell() {
        assertFalse(BlastKeys.isBlastKeyCode(KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(BlastKeys.isBlastKeyCode(KeyEvent.KEYCODE_MEDIA_STOP));
        assertThrows(IllegalArgumentException.class, () -> BlastKeys.transform(KeyEvent.KEYCODE_VOLUME_UP));
    }
}

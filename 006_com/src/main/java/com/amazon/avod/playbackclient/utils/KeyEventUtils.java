package com.amazon.avod.playbackclient.utils;

import android.view.KeyEvent;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Key codes and key event tests used by the player's controls.
 */
public final class KeyEventUtils {
    /**
     * Keys that play or pause playback.
     */
    public static final ImmutableSet<Integer> DEFAULT_PLAY_PAUSE_KEY_CODES = ImmutableSet.of(
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE,
            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_SPACE);

    /**
     * Media keys that skip (short press) or speed (long press) forward and back.
     */
    public static final ImmutableSet<Integer> DEFAULT_SPEED_SKIP_KEY_CODES = ImmutableSet.of(
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            KeyEvent.KEYCODE_MEDIA_NEXT,
            KeyEvent.KEYCODE_MEDIA_REWIND,
            KeyEvent.KEYCODE_MEDIA_PREVIOUS);

    /**
     * The media speed/skip keys plus the D-pad left and right keys.
     */
    public static final ImmutableSet<Integer> DPAD_SPEED_SKIP_KEY_CODES = ImmutableSet.<Integer>builder()
            .addAll(DEFAULT_SPEED_SKIP_KEY_CODES)
            .add(KeyEvent.KEYCODE_DPAD_LEFT)
            .add(KeyEvent.KEYCODE_DPAD_RIGHT)
            .build();

    /**
     * Keys that open the overflow menu.
     */
    public static final ImmutableSet<Integer> DEFAULT_OVERFLOW_MENU_CODES = ImmutableSet.of(KeyEvent.KEYCODE_MENU);

    /**
     * Keys that open the overflow menu on third-party TV remotes, which may have an info key but no
     * menu key.
     */
    public static final ImmutableSet<Integer> THIRDPARTY_TV_OVERFLOW_MENU_CODES = ImmutableSet.of(
            KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_INFO);

    /**
     * Turns a key event into another.
     */
    public interface KeyEventTranslator {
        /**
         * @param event The event to translate.
         * @return The translated event, or {@code event} itself if it is not translated.
         */
        @Nonnull
        KeyEvent translate(@Nonnull KeyEvent event);
    }

    /**
     * Translates the escape key (from keyboards) into the back key, keeping everything else about
     * the event.
     */
    public static final KeyEventTranslator ESCAPE_KEY_EVENT_TRANSLATOR = new KeyEventTranslator() {
        @Nonnull
        @Override
        public KeyEvent translate(@Nonnull final KeyEvent event) {
            Preconditions.checkNotNull(event, "event");
            if (event.getKeyCode() != KeyEvent.KEYCODE_ESCAPE) {
                return event;
            }
            return new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
                    KeyEvent.KEYCODE_BACK, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(),
                    event.getScanCode(), event.getFlags(), event.getSource());
        }
    };

    private KeyEventUtils() {
    }

    /**
     * @return true for the back key.
     */
    public static boolean isBackEvent(@Nonnull final KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * @return true for a key down event.
     */
    public static boolean isDownAction(@Nonnull final KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * @return true if the event is not a repeat of an earlier one.
     */
    public static boolean isFirstRepeatCount(@Nonnull final KeyEvent event) {
        return event.getRepeatCount() == 0;
    }

    /**
     * @return true for the first key down of a press (not a repeat of a held key).
     */
    public static boolean isFirstKeyDown(@Nonnull final KeyEvent event) {
        return isDownAction(event) && isFirstRepeatCount(event);
    }

    /**
     * @return true for the key up that ends a short press: not canceled and not the end of a long
     * press.
     */
    public static boolean isFirstKeyUp(@Nonnull final KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()
                && (event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0;
    }
}

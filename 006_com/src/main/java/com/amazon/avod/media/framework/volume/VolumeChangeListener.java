package com.amazon.avod.media.framework.volume;

/**
 * Told by {@link VolumeManager} when the media volume changes.
 */
public interface VolumeChangeListener {
    /**
     * @param lastVolume The volume before the change.
     * @param volume The new volume.
     */
    void onVolumeChange(int lastVolume, int volume);
}

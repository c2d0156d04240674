package com.amazon.avod.secondscreen.devicepicker;

import com.amazon.avod.core.Item;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Data model for the device picker button.
 */
public class DevicePickerButtonModel {
    @Nonnull
    private final Item mItem;
    @Nonnull
    private final TimeDataSource mTimeDataSource;
    @Nonnull
    private final String mRefMarker;

    /**
     * Encapsulates the data necessary for the device picker button to function properly.
     * @param item The Item that is playing as a part of the device picker.
     * @param timeDataSource The data source that the device picker should use to retrieve the
     *        current time of the video playing, if any.
     * @param refMarker The ref marker associated with the button.
     */
    public DevicePickerButtonModel(
            @Nonnull final Item item,
            @Nonnull final TimeDataSource timeDataSource,
            @Nonnull final String refMarker) {
        // All three values are required and fixed at construction. A null value throws
        // NullPointerException with the given message; an empty refMarker is accepted.
        mItem = Preconditions.checkNotNull(item, "item must not be null.");
        mTimeDataSource = Preconditions.checkNotNull(timeDataSource, "timeDataSource must not be null.");
        mRefMarker = Preconditions.checkNotNull(refMarker, "refMarker must not be null.");
    }

    /**
     * @return The Item playing for this particular model.
     */
    @Nonnull
    public Item getItem() {
        // This returns the same Item passed to the constructor, never a replacement.
        return mItem;
    }

    /**
     * @return The TimeDataSource that the device picker should use to retrieve the current
     *         video playback time, if any.
     */
    @Nonnull
    public TimeDataSource getTimeDataSource() {
        return mTimeDataSource;
    }

    /**
     * @return The ref marker.
     */
    @Nonnull
    public String getRefMarker() {
        return mRefMarker;
    }
}

/*
 * A two-part button: its right half opens a device picker dialog, and its left half reports a
 * play-now action to the picker's listener. One DevicePicker is built at construction with the
 * right button as its view, and every configuration setter is forwarded to it unchanged. Window
 * attachment drives its life cycle. Attaching lets the picker bind to the platform and set up, and
 * detaching tears it down before the parent class detaches.
 */
package com.amazon.whisperlink.devicepicker.android;

import amazon.widget.CompositeButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;

import java.util.Comparator;
import java.util.List;

public class DeviceListButton extends CompositeButton {
    private static final String TAG = "DeviceListButton";
    private DevicePicker devicePicker;

    public DeviceListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceListButton(Context context) {
        super(context);
        init(context);
    }

    public DeviceListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here, so the picker, icon, description and click handlers exist
     * however the view is created. Because the picker holds the right button, that button is what
     * it enables or disables by device count.
     */
    private void init(Context context) {
        devicePicker = new DevicePicker(context, getRightButton());
        setRightIcon(getContext().getResources().getDrawable(Util.
                getAmazonResIdentifier(context, "drawable", "ic_whisperplay")));
        getRightButton().setContentDescription(context.getString(Util.getResIdentifier(context, "string",
                "fling_button_content_description")));

        setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Play-now is dropped when no listener is set. The whole button is passed as the
                // source view.
                if (devicePicker.getListener() != null) {
                    devicePicker.getListener().onPlayNow(DeviceListButton.this);
                }
            }
        });

        setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The right button becomes the dialog's anchor view and is the view reported back
                // when the dialog closes.
                devicePicker.onClick(getRightButton());
            }
        });
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        devicePicker.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow(){
        Log.debug(TAG, "onDetachedFromWindow");
        // Tear-down runs before the superclass detaches. It unbinds the platform listener, and a
        // later attach binds again.
        tearDown();
        super.onDetachedFromWindow();
    }

    public void showLocalDevice(boolean show) {
        devicePicker.showLocalDevice(show);
    }

    public void setListener(DeviceListListener listener){
        devicePicker.setListener(listener);
    }

    public void setServiceIds(List<String> serviceIds){
        devicePicker.setServiceIds(serviceIds);
    }

    public void setTitleText(String titleText) {
        devicePicker.setTitleText(titleText);
    }

    public void setSubTitleText(String subtitleText) {
        devicePicker.setSubTitleText(subtitleText);
    }

    public void setCustomFilter(DeviceListFilter filter) {
        devicePicker.setCustomFilter(filter);
    }

    public void setComparator(Comparator<Device> comparator) {
        devicePicker.setComparator(comparator);
    }

    public void addDeviceDataSource(DeviceDataSource ds) {
        devicePicker.addDeviceDataSource(ds);
    }

    public void removeAllDeviceDataSource() {
        devicePicker.removeAllDeviceDataSource();
    }

    // set DevicePicker to Multi-Selection mode
    public void setMultipleSelect(boolean isMultipleSelect) {
        devicePicker.setMultipleSelect(isMultipleSelect);
    }

    public void setMaxRows(int maxRows) {
        devicePicker.setMaxRows(maxRows);
    }

    /**
     * The devices are only stored until the dialog opens. If the list is null or empty at that
     * point, the local device is used instead.
     */
    public void setInitialDevices(List<Device> devices){
        devicePicker.setInitialDevices(devices);
    }


    public void tearDown() {
        Log.debug(TAG, "tearDown");
        devicePicker.tearDown();
    }

    /**
     * Lets other code open the dialog from any view, which then becomes the anchor.
     */
    public void onClick(View v) {
        devicePicker.onClick(v);
    }
}

/*
 * Backs a device picker list with DeviceModel rows, handing service ids, filters, data sources and
 * setUp/tearDown to DeviceListArrayAdapterHelper while keeping its own list of selected models.
 * Rows are drawn as radio buttons when Util.useAlertDialog() is true and the row layout has a
 * "radioBtn" view, and as checkmark rows otherwise. Clicks reach the private
 * handleOnClick(DeviceModel), which updates the selection, informs the DeviceListListener with the
 * helper's primary service id and then refreshes the list. Each refresh through
 * notifyDataSetChanged also tells the container. The Device-typed add, remove, getPosition and
 * setSelected methods wrap the device in a new DeviceModel, so every lookup depends on
 * DeviceModel's equals.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Provides linkage between DeviceListArrayAdapterHelper and the UI */
public class DeviceListArrayAdapter extends ArrayAdapter<DeviceModel> {

    private static final String TAG = "DeviceListArrayAdapter";

    private final Context context;
    private final List<DeviceModel> selectedList;

    private DeviceListContainer container = null;
    private DeviceListListener listener;
    private int maxRows = 0;
    private Comparator<Device> deviceComparator;
    private boolean isMultiSelect = false;
    private ClickListener clickListener = new ClickListener();
    /**
     * Static so that getLayout can set it from inside the super(...) call, before the instance
     * exists; all adapters share it, and the most recently constructed one decides its value.
     */
    private static int layout;

    private DeviceListArrayAdapterHelper helper;

    /**
     * Resolves the "devicepicker_row" layout id by name and stores it in the static field, which
     * the row builders and isRadioButtonLayout later inflate.
     */
    private static int getLayout(Context context) {
        layout = Util.getResIdentifier(context, "layout", "devicepicker_row");
        return layout;
    }

    public DeviceListArrayAdapter(Context context) {
        super(context, getLayout(context));
        this.context = context;
        selectedList = new ArrayList<DeviceModel>();
        helper = new DeviceListArrayAdapterHelper(context, this);
    }

    public void setUp() {
        Log.debug(TAG, "setUp");
        helper.setUp();
    }

    public void onDetachFromWindow() {
        Log.debug(TAG, "onDetachFromWindow");
        helper.onDetachFromWindow();
    }

    public void tearDown() {
        Log.debug(TAG, "tearDown");
        helper.tearDown();
    }

    public void setMaxRows(int rows) {
        maxRows = rows;
    }

    /**
     * Caps the reported count only when maxRows is positive: with maxRows 3 and 5 items it reports
     * 3, so only positions 0 to 2 are drawn. A value of 0 or less shows every item.
     */
    @Override
    public int getCount() {
        int actualCount = super.getCount();

        if (maxRows > 0 && actualCount > maxRows) {
            actualCount = maxRows;
        }

        return actualCount;
    }

    public void showLocalDevice(boolean force) {
        helper.showLocalDevice(force);
    }

    public void setCustomFilter(DeviceListFilter customFilter) {
        Log.debug(TAG, "setCustomFilter");
        helper.setCustomFilter(customFilter);
    }

    public void setServiceIds(List<String> sids) {
        Log.debug(TAG, "setServiceIds");
        helper.setServiceIds(sids);
    }

    public void setComparator(Comparator<Device> comparator) {
        Log.debug(TAG, "setComparator");
        this.deviceComparator = comparator;
    }

    public void addDataSource(DeviceDataSource ds) {
        Log.debug(TAG, "addDataSource");
        helper.addDataSource(ds);
    }

    public void removeAllDataSource() {
        helper.removeAllDataSource();
    }

    void setContainer(DeviceListContainer container) {
        Log.debug(TAG, "setContainer");
        this.container = container;
    }

    void setListener(DeviceListListener listener) {
        Log.debug(TAG, "setListener");
        this.listener = listener;
    }

    void setMultiSelect(boolean multiSelect) {
        Log.debug(TAG, "setMultiSelect");
        this.isMultiSelect = multiSelect;
    }

    /**
     * Devices are marked selected even if they are not rows yet, and setSelected skips duplicates;
     * a single refresh follows, and a null list does nothing.
     */
    public void setInitialDevices(List<Device> devices) {
        Log.debug(TAG, "setInitialDevices");
        if (devices != null) {
            for (Device d : devices)
                setSelected(d, true);
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates a throwaway row just to test for the "radioBtn" id; getView calls this for every
     * row while Util.useAlertDialog() is true.
     */
    private boolean isRadioButtonLayout() {
        LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(layout, null);
        RadioButton radioBtn = (RadioButton) view.findViewById(Util.getResIdentifier(context, "id",
                "radioBtn"));
        return radioBtn != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return Util.useAlertDialog() && isRadioButtonLayout() ? getRadioButtonView(position, convertView,
                parent) : getCheckMarkView(position, convertView, parent);
    }

    /**
     * Uses a ViewHolder cached in the row's tag, so a recycled row skips the findViewById lookups.
     * The model is stored on text1's tag, which is how handleOnClick(View) learns which device the
     * row shows.
     */
    private View getCheckMarkView(int position, View convertView, ViewGroup parent) {
        View view;
        DeviceModel deviceModel = getItem(position);

        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(layout, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text1 = (TextView) view.findViewById(android.R.id.text1);
            viewHolder.text2 = (TextView) view.findViewById(android.R.id.text2);

            viewHolder.checkmark = (ImageView) view.findViewById(android.R.id.checkbox);

            viewHolder.text1.setTag(deviceModel);
            view.setTag(viewHolder);

        } else {
            // A recycled row still carries the previous row's model on text1, so it must be
            // retagged, or a click would report the wrong device.
            view = convertView;
            ((ViewHolder) view.getTag()).text1.setTag(deviceModel);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.text1.setText(deviceModel.getDevice().getFriendlyName());

        // Layouts without a checkbox view show no selection mark; INVISIBLE rather than GONE keeps
        // the row's layout from shifting when selection changes.
        if (holder.checkmark != null) {
            boolean isSelected = isSelected(deviceModel);
            if (isSelected) {
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.checkmark.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    private View getRadioButtonView(int position, View convertView, ViewGroup parent) {
        View view;
        DeviceModel deviceModel = getItem(position);

        // The radio variant stores the model on the button's own tag, because ClickListener reads
        // view.getTag() straight from the clicked button.
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(layout, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.radioBtn = (RadioButton) view.findViewById(Util.getResIdentifier(context, "id",
                    "radioBtn"));
            view.setTag(viewHolder);
        } else
            view = convertView;

        ViewHolder holder = (ViewHolder) view.getTag();
        // The null check covers holders that have no radio button, which then get no text or
        // listener.
        if (holder.radioBtn != null) {
            holder.radioBtn.setTag(deviceModel);
            holder.radioBtn.setText(deviceModel.getDevice().getFriendlyName());
            // Checked state is recomputed from selectedList on every bind, so a recycled button
            // never keeps the previous row's state.
            holder.radioBtn.setChecked(isSelected(deviceModel));
            holder.radioBtn.setOnClickListener(clickListener);
        }

        return view;
    }

    static class ViewHolder {
        protected TextView text1;
        protected TextView text2;
        protected RadioButton radioBtn;
        protected ImageView checkmark;
    }

    /**
     * Returns the selected devices in selection order, each resolved by getDevice to the current
     * registry copy when one exists.
     */
    public List<Device> getSelection() {
        Log.debug(TAG, "getSelection");
        List<Device> rv = new ArrayList<Device>();
        for (DeviceModel m : selectedList) {
            rv.add(getDevice(m));
        }
        return rv;
    }

    /**
     * Gives one primary service id per selected model, in the same order as getSelection, so the
     * two lists line up by index.
     */
    public List<String> getServiceIdSelection() {
        Log.debug(TAG, "getServiceIdSelection");
        List<String> rv = new ArrayList<String>();
        for (DeviceModel d : selectedList) {
            rv.add(helper.getDevicePrimarySid(d.getDevice().getUuid()));
        }

        return rv;
    }

    public String getItemServiceId(int pos) {
        DeviceModel d = getItem(pos);
        return d == null ? null : helper.getDevicePrimarySid(d.getDevice().getUuid());
    }

    private boolean isSelected(DeviceModel d) {
        return selectedList.contains(d);
    }

    /**
     * The selection is kept by equality with a fresh DeviceModel; this does not refresh the view,
     * so callers must call notifyDataSetChanged.
     */
    public void setSelected(Device d, boolean isSelected) {
        Log.debug(TAG, "setSelected:" + WhisperLinkUtil.printDeviceUuid(d) + ";" + isSelected);
        DeviceModel deviceModel = new DeviceModel(d);
        if (isSelected) {
            // Retain multiple device selection.
            if (!isSelected(deviceModel)) {
                selectedList.add(deviceModel);
            }
        } else {
            selectedList.remove(deviceModel);
        }
    }

    /**
     * The perf START and END logs bracket the sort even when no comparator is set, in which case
     * the order is left as it is.
     */
    public void sort() {
        Log.perf(TAG, "DevicePicker_Sort", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        if (deviceComparator != null) {
            // Copied into a final local so the anonymous comparator can capture it; a later
            // setComparator call does not change this sort.
            final Comparator<Device> comparator = deviceComparator;
            sort(new Comparator<DeviceModel>() {
                @Override
                public int compare(DeviceModel left, DeviceModel right) {
                    return comparator.compare(left.getDevice(), right.getDevice());
                }
            });
        }
        Log.perf(TAG, "DevicePicker_Sort", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    private void toggleSelection(DeviceModel deviceModel) {
        if (isSelected(deviceModel)) {
            selectedList.remove(deviceModel);
        } else {
            selectedList.add(deviceModel);
        }
    }

    private void removeAllSelection() {
        selectedList.clear();
    }

    /**
     * Prefers the current Device from WhisperLinkUtil by uuid and falls back to the copy held in
     * the model when that lookup returns null.
     */
    private Device getDevice(DeviceModel deviceModel) {
        Device rv = WhisperLinkUtil.getDevice(deviceModel.getDevice().getUuid());

        if (rv == null) {
            rv = deviceModel.getDevice();
        }

        return rv;
    }

    /**
     * Requires a container and throws otherwise. Checkmark holders have text1, so the model comes
     * from its tag; radio holders have no text1, so the model is read from radioBtn.
     */
    protected void handleOnClick(View v) {
        Log.debug(TAG, "handleOnClick");

        if (container == null) {
            throw new NullPointerException("DeviceListContainer is null");
        }

        handleOnClick(((ViewHolder) v.getTag()).text1 != null ? (DeviceModel) ((ViewHolder) v
                .getTag()).text1.getTag() : (DeviceModel) ((ViewHolder) v.getTag()).radioBtn.getTag());

    }

    /**
     * Attached only to radio buttons in getRadioButtonView.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Log.debug(TAG, "ClickListener:onClick:" + view);
            handleOnClick((DeviceModel) view.getTag());
        }
    }

    /**
     * A null container is allowed here; the listener then receives a null view.
     */
    private void handleOnClick(DeviceModel deviceModel) {
        View v;
        if (container == null) {
            v = null;
        } else {
            v = container.getView();
        }
        // In single-select mode the selection is cleared first, so only the clicked model stays
        // selected. Listener exceptions are logged, not rethrown, so the dialog is still dismissed
        // and the list still refreshed.
        if (!isMultiSelect) {
            removeAllSelection();
            setSelected(deviceModel.getDevice(), true);

            if (listener != null) {
                String uuid = deviceModel.getDevice().getUuid();
                try {
                    listener.onDeviceSelected(v, getDevice(deviceModel),
                            helper.getDevicePrimarySid(uuid));
                } catch (Exception e) {
                    Log.warning(TAG, "error invoking DeviceListListener event", e);
                }
            }

            if (container != null) {
                // Dismissal is posted through Util.runOnUIThread, so it runs on the UI thread
                // whatever thread this click path runs on.
                Util.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        container.dismissDialog();
                    }
                });
            }
        } else {
            // After the toggle the new state is read back to choose between the selected and
            // unselected callbacks.
            toggleSelection(deviceModel);
            boolean isSelected = isSelected(deviceModel);

            if (listener != null) {
                String uuid = deviceModel.getDevice().getUuid();
                try {
                    if (isSelected) {
                        listener.onDeviceSelected(v, getDevice(deviceModel),
                                helper.getDevicePrimarySid(uuid));
                    } else {
                        listener.onDeviceUnselected(v, getDevice(deviceModel),
                                helper.getDevicePrimarySid(uuid));
                    }
                } catch (Exception e) {
                    Log.warning(TAG, "error invoking DeviceListListener event", e);
                }
            }
        }
        // Both modes refresh so that checkmarks and radio buttons redraw to match selectedList.
        notifyDataSetChanged();
    }

    /**
     * Clears the selection along with the items, so getSelection cannot report devices that are no
     * longer listed.
     */
    @Override
    public void clear() {
        Log.debug(TAG, "clear");
        removeAllSelection();
        super.clear();
    }

    /**
     * Returns -1 when no equal DeviceModel is in the adapter.
     */
    public int getPosition(Device device) {
        return super.getPosition(new DeviceModel(device));
    }

    public void add(Device object) {
        super.add(new DeviceModel(object));
    }

    public void addAll(List<Device> deviceList) {
        for (Device d : deviceList) {
            add(d);
        }
    }

    /**
     * Unselects the device before removing its row, so the selection never refers to a device that
     * is no longer listed.
     */
    public void remove(Device object) {
        Log.debug(TAG, "remove device:" + WhisperLinkUtil.printDeviceUuid(object));
        setSelected(object, false);
        super.remove(new DeviceModel(object));
    }

    /**
     * Every refresh, including those triggered inside ArrayAdapter, also reaches
     * container.onDeviceListChanged when a container is set.
     */
    @Override
    public void notifyDataSetChanged() {
        Log.debug(TAG, "notifyDataSetChanged");
        super.notifyDataSetChanged();
        if (container != null) {
            container.onDeviceListChanged();
        }
    }
}

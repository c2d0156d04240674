/*
 * Receives registrar callbacks through Thrift and relays service additions, removals and search
 * completion to a DefaultDeviceDataSource. createProcessor wraps this object in a RegistrarCb
 * processor, so incoming calls reach the methods here. The container id passed with each call is
 * ignored.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.Log;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class RegistrarCB extends DefaultCallback implements RegistrarCb.Iface{
    private static final String TAG = "RegistrarCB";
    private DefaultDeviceDataSource defaultDataSource;

    public RegistrarCB(DefaultDeviceDataSource defaultDS){
        defaultDataSource = defaultDS;
    }

    @Override
    public TProcessor createProcessor(){
        Log.debug("RegistrarCB", "RegistrarCb: create processor");
        // The processor dispatches incoming calls to this same instance, which getProcessorImpl
        // also returns.
        return new RegistrarCb.Processor<RegistrarCb.Iface>(this);
    }

    @Override
    public Object getProcessorImpl(){
        return this;
    }

    @Override
    public void serviceAdded(Device device, Description service, String containerId) throws TException{
        Log.debug(TAG, "service Added. Device=" + device.uuid + ", description=" + service.sid);
        // Starts the DevicePicker_AddToDialog perf span, which the adapter helper ends once the
        // devices have been added to the list.
        Log.perf(TAG, "DevicePicker_AddToDialog", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        defaultDataSource.serviceAdded(device, service);
    }

    @Override
    public void serviceRemoved(Device device, Description service, String containerId) throws TException{
        Log.debug(TAG, "RegistrarCb: new service removed. Device=" + device.uuid +
                ", description=" + service.sid);
        defaultDataSource.serviceRemoved(device, service);
    }

    @Override
    public void searchComplete(String explorerId) throws TException{
        Log.debug(TAG, "RegistrarCb: search complete using explorer=" + explorerId);
        defaultDataSource.searchComplete();
    }

    @Override
    public void discoveryComplete(String explorerId) throws TException{
        // Discovery completion is only logged; unlike searchComplete, nothing is passed on to the
        // data source.
        Log.debug(TAG, "RegistrarCb: discovery complete using explorer=" + explorerId);
    }
}

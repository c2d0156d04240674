package com.amazon.avod.sdk.internal.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder interface of the playback SDK service: lets another application start and control
 * playback in this app and ask what it supports. Written in the form that the {@code aidl} tool
 * gives such an interface.
 */
public interface AivPlaybackSdk extends IInterface {
    /**
     * Local-side implementation of {@link AivPlaybackSdk}.
     */
    abstract class Stub extends Binder implements AivPlaybackSdk {
        private static final String DESCRIPTOR = "com.amazon.avod.sdk.internal.aidl.AivPlaybackSdk";
        static final int TRANSACTION_startPlayback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_terminatePlayback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_prepareVideo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_teardownPreparedVideo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_whisperCacheContent = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isPlaybackSupported = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isPlaybackSustainable = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getFeatureSupport = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isUhdSupported = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isDolbyDigitalPlusSupported = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the local object behind the binder, or a proxy to a remote one.
         */
        public static AivPlaybackSdk asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AivPlaybackSdk) {
                return (AivPlaybackSdk) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_startPlayback: {
                    data.enforceInterface(DESCRIPTOR);
                    final String asin = data.readString();
                    final Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    final PlaybackSdkEventResponse callback =
                            PlaybackSdkEventResponse.Stub.asInterface(data.readStrongBinder());
                    startPlayback(asin, params, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_terminatePlayback:
                    data.enforceInterface(DESCRIPTOR);
                    terminatePlayback();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_prepareVideo:
                    data.enforceInterface(DESCRIPTOR);
                    prepareVideo(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_teardownPreparedVideo:
                    data.enforceInterface(DESCRIPTOR);
                    teardownPreparedVideo();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_whisperCacheContent: {
                    data.enforceInterface(DESCRIPTOR);
                    final List<String> asins = data.createStringArrayList();
                    final String cacheLevel = data.readString();
                    whisperCacheContent(asins, cacheLevel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaybackSupported:
                    data.enforceInterface(DESCRIPTOR);
                    writeBoolean(reply, isPlaybackSupported());
                    return true;
                case TRANSACTION_isPlaybackSustainable:
                    data.enforceInterface(DESCRIPTOR);
                    writeBoolean(reply, isPlaybackSustainable());
                    return true;
                case TRANSACTION_getFeatureSupport: {
                    data.enforceInterface(DESCRIPTOR);
                    final Bundle support = getFeatureSupport();
                    reply.writeNoException();
                    if (support != null) {
                        reply.writeInt(1);
                        support.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isUhdSupported:
                    data.enforceInterface(DESCRIPTOR);
                    writeBoolean(reply, isUhdSupported());
                    return true;
                case TRANSACTION_isDolbyDigitalPlusSupported:
                    data.enforceInterface(DESCRIPTOR);
                    writeBoolean(reply, isDolbyDigitalPlusSupported());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static void writeBoolean(final Parcel reply, final boolean value) {
            reply.writeNoException();
            reply.writeInt(value ? 1 : 0);
        }

        private static class Proxy implements AivPlaybackSdk {
            private final IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startPlayback(final String asin, final Bundle playbackParams,
                    final PlaybackSdkEventResponse callback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(asin);
                    if (playbackParams != null) {
                        data.writeInt(1);
                        playbackParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_startPlayback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void terminatePlayback() throws RemoteException {
                call(TRANSACTION_terminatePlayback);
            }

            @Override
            public void prepareVideo(final String asin) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(asin);
                    mRemote.transact(TRANSACTION_prepareVideo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void teardownPreparedVideo() throws RemoteException {
                call(TRANSACTION_teardownPreparedVideo);
            }

            @Override
            public void whisperCacheContent(final List<String> asins, final String cacheLevel) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(asins != null ? asins : new ArrayList<String>());
                    data.writeString(cacheLevel);
                    mRemote.transact(TRANSACTION_whisperCacheContent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPlaybackSupported() throws RemoteException {
                return callForBoolean(TRANSACTION_isPlaybackSupported);
            }

            @Override
            public boolean isPlaybackSustainable() throws RemoteException {
                return callForBoolean(TRANSACTION_isPlaybackSustainable);
            }

            @Override
            public Bundle getFeatureSupport() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getFeatureSupport, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isUhdSupported() throws RemoteException {
                return callForBoolean(TRANSACTION_isUhdSupported);
            }

            @Override
            public boolean isDolbyDigitalPlusSupported() throws RemoteException {
                return callForBoolean(TRANSACTION_isDolbyDigitalPlusSupported);
            }

            private void call(final int code) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private boolean callForBoolean(final int code) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /** Starts playback of the ASIN; playback events are reported to the callback. */
    void startPlayback(String asin, Bundle playbackParams, PlaybackSdkEventResponse callback) throws RemoteException;

    /** Stops the playback started with {@link #startPlayback}. */
    void terminatePlayback() throws RemoteException;

    /** Prepares playback of the ASIN ahead of time. */
    void prepareVideo(String asin) throws RemoteException;

    /** Releases what {@link #prepareVideo} prepared. */
    void teardownPreparedVideo() throws RemoteException;

    /** Caches the start of the titles at the given cache level. */
    void whisperCacheContent(List<String> asins, String cacheLevel) throws RemoteException;

    boolean isPlaybackSupported() throws RemoteException;

    boolean isPlaybackSustainable() throws RemoteException;

    /** @return the features supported, as in {@code ParameterKeys.FeatureKeys}. */
    Bundle getFeatureSupport() throws RemoteException;

    boolean isUhdSupported() throws RemoteException;

    boolean isDolbyDigitalPlusSupported() throws RemoteException;
}

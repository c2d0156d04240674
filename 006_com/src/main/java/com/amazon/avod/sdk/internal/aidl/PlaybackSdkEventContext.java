package com.amazon.avod.sdk.internal.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface: the state of playback when the app reports a playback event to a client of
 * the playback SDK. Written in the form that the {@code aidl} tool gives an interface with
 * {@code String getAsin(); long getCurrentPosition(); long getDuration();}.
 */
public interface PlaybackSdkEventContext extends IInterface {
    /**
     * Local-side implementation of {@link PlaybackSdkEventContext}.
     */
    abstract class Stub extends Binder implements PlaybackSdkEventContext {
        private static final String DESCRIPTOR = "com.amazon.avod.sdk.internal.aidl.PlaybackSdkEventContext";
        static final int TRANSACTION_getAsin = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the local object behind the binder, or a proxy to a remote one.
         */
        public static PlaybackSdkEventContext asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PlaybackSdkEventContext) {
                return (PlaybackSdkEventContext) local;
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
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAsin:
                    data.enforceInterface(DESCRIPTOR);
                    final String asin = getAsin();
                    reply.writeNoException();
                    reply.writeString(asin);
                    return true;
                case TRANSACTION_getCurrentPosition:
                    data.enforceInterface(DESCRIPTOR);
                    final long position = getCurrentPosition();
                    reply.writeNoException();
                    reply.writeLong(position);
                    return true;
                case TRANSACTION_getDuration:
                    data.enforceInterface(DESCRIPTOR);
                    final long duration = getDuration();
                    reply.writeNoException();
                    reply.writeLong(duration);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PlaybackSdkEventContext {
            private final IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getAsin() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAsin, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCurrentPosition() throws RemoteException {
                return transactForLong(TRANSACTION_getCurrentPosition);
            }

            @Override
            public long getDuration() throws RemoteException {
                return transactForLong(TRANSACTION_getDuration);
            }

            private long transactForLong(final int code) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /** @return the ASIN being played. */
    String getAsin() throws RemoteException;

    /** @return the playback position in milliseconds. */
    long getCurrentPosition() throws RemoteException;

    /** @return the duration of the video in milliseconds. */
    long getDuration() throws RemoteException;
}

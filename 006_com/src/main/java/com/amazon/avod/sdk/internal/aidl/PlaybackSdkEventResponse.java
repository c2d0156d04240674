package com.amazon.avod.sdk.internal.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface: the callback through which the app reports playback events to a client of the
 * playback SDK. Written in the form that the {@code aidl} tool gives a {@code oneway} interface.
 */
public interface PlaybackSdkEventResponse extends IInterface {
    /**
     * Local-side implementation of {@link PlaybackSdkEventResponse}.
     */
    abstract class Stub extends Binder implements PlaybackSdkEventResponse {
        private static final String DESCRIPTOR = "com.amazon.avod.sdk.internal.aidl.PlaybackSdkEventResponse";
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onResume = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSeekStart = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSeekEnd = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the local object behind the binder, or a proxy to a remote one.
         */
        public static PlaybackSdkEventResponse asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PlaybackSdkEventResponse) {
                return (PlaybackSdkEventResponse) local;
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
            if (code < TRANSACTION_onStart || code > TRANSACTION_onStop) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            final long position = code == TRANSACTION_onSeekStart ? data.readLong() : 0L;
            final PlaybackSdkEventContext context = PlaybackSdkEventContext.Stub.asInterface(data.readStrongBinder());
            switch (code) {
                case TRANSACTION_onStart:
                    onStart(context);
                    break;
                case TRANSACTION_onResume:
                    onResume(context);
                    break;
                case TRANSACTION_onSeekStart:
                    onSeekStart(position, context);
                    break;
                case TRANSACTION_onSeekEnd:
                    onSeekEnd(context);
                    break;
                case TRANSACTION_onPause:
                    onPause(context);
                    break;
                default:
                    onStop(context);
                    break;
            }
            return true;
        }

        private static class Proxy implements PlaybackSdkEventResponse {
            private final IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStart(final PlaybackSdkEventContext context) throws RemoteException {
                send(TRANSACTION_onStart, null, context);
            }

            @Override
            public void onResume(final PlaybackSdkEventContext context) throws RemoteException {
                send(TRANSACTION_onResume, null, context);
            }

            @Override
            public void onSeekStart(final long position, final PlaybackSdkEventContext context) throws RemoteException {
                send(TRANSACTION_onSeekStart, position, context);
            }

            @Override
            public void onSeekEnd(final PlaybackSdkEventContext context) throws RemoteException {
                send(TRANSACTION_onSeekEnd, null, context);
            }

            @Override
            public void onPause(final PlaybackSdkEventContext context) throws RemoteException {
                send(TRANSACTION_onPause, null, context);
            }

            @Override
            public void onStop(final PlaybackSdkEventContext context) throws RemoteException {
                send(TRANSACTION_onStop, null, context);
            }

            private void send(final int code, final Long position, final PlaybackSdkEventContext context)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (position != null) {
                        data.writeLong(position);
                    }
                    data.writeStrongBinder(context != null ? context.asBinder() : null);
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void onStart(PlaybackSdkEventContext context) throws RemoteException;

    void onResume(PlaybackSdkEventContext context) throws RemoteException;

    void onSeekStart(long position, PlaybackSdkEventContext context) throws RemoteException;

    void onSeekEnd(PlaybackSdkEventContext context) throws RemoteException;

    void onPause(PlaybackSdkEventContext context) throws RemoteException;

    void onStop(PlaybackSdkEventContext context) throws RemoteException;
}

/*
 * Wraps one MediaDrm and one open session for native callers. init builds the scheme UUID from 16
 * bytes and opens a fresh session, and the key request and response calls then reuse that session.
 * Failures return a single zero byte instead of throwing.
 */
package com.amazon.blasthtml5android;

import android.media.MediaDrm;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * This is the callback wrapper for Ruby media drm calls
 */
public class PlayReady {
    volatile MediaDrm mediaDrm = null;
    volatile UUID playReadyUuid = null;
    volatile byte[] session = null;

    public byte[] init(final byte[] uuid)
    {
        // Bytes 0 to 7 become the UUID's high long and bytes 8 to 15 its low long, both read
        // big-endian.
        ByteBuffer bb0 = ByteBuffer.wrap(uuid, 0, 8);
        ByteBuffer bb1 = ByteBuffer.wrap(uuid, 8, 8);
        playReadyUuid = new UUID(bb0.getLong(), bb1.getLong());
        try {
            // Closes the session from any earlier init before the MediaDrm is replaced.
            shutdown();
            mediaDrm = new MediaDrm(playReadyUuid);
            session = mediaDrm.openSession();
            return session;
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[] { 0 };
        }
    }

    public void shutdown() {
        if(session != null && mediaDrm != null)
            mediaDrm.closeSession(session);
    }

    public byte[] getKeyRequest(final byte[] wrmHeader) {
        try {
            MediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(session, wrmHeader, null, MediaDrm.KEY_TYPE_STREAMING, null);
            if (keyRequest != null) {
                return keyRequest.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[] { 0 };
    }

    public byte[] provideKeyResponse(byte[] response) {
        try {
            mediaDrm.provideKeyResponse(session, response);
            return session;
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[] { 0 };
        }
    }
}

// Stand-in for the device-discovery platform's core (the registrar, discovery, routing and device info
// that the platform service runs on a device), which cannot be had: it runs in the app, on loopback.
package com.amazon.whisperlink.core;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.WhisperLinkCoreConstants;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.util.EncryptionUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * The token daemon ("amzn.auth.in") of the own device, reachable only from the own device. It holds
 * one token per service of another device, made on demand, valid for an hour.
 */
public class AuthDaemonService extends DefaultService implements AuthDaemonInternal.Iface {
    static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000L;
    private static final int TOKEN_BYTES = 16;

    private final Map<String, AuthToken> tokens = new HashMap<String, AuthToken>();

    AuthDaemonService() {
        super(WhisperLinkCoreConstants.AUTH_DAEMON_INTERNAL_IDENTIFIER);
        getDescription().setAccessLevel(AccessLevel.LOCAL.getValue());
    }

    @Override
    public TProcessor createProcessor() {
        return new AuthDaemonInternal.Processor<AuthDaemonService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public synchronized AuthToken getToken(Description service, Device device, boolean create) throws TException {
        if (service == null || device == null || device.uuid == null) {
            throw new TException("A token needs a service and a device");
        }
        String key = device.uuid + "|" + service.sid;
        AuthToken token = tokens.get(key);
        if (token == null || token.getExpiresAt() < System.currentTimeMillis()) {
            if (!create) {
                throw new TException("No token held for " + key);
            }
            byte[] bytes = new byte[TOKEN_BYTES];
            EncryptionUtil.randomGenerator.nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            token = new AuthToken(hex.toString(), System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
            tokens.put(key, token);
        }
        return token;
    }

    @Override
    public synchronized void revokeTokens(Device device) throws TException {
        if (device == null || device.uuid == null) {
            return;
        }
        for (Iterator<String> it = tokens.keySet().iterator(); it.hasNext();) {
            if (it.next().startsWith(device.uuid + "|")) {
                it.remove();
            }
        }
    }
}

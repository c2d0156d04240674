// Stands in for another device on the network (a streaming stick that plays titles sent from this app), which
// cannot be had here: its Wi-Fi credential-sharing service.
package stubs.device;

import com.amazon.whisperlink.prv.service.wifi.AuthMethod;
import com.amazon.whisperlink.prv.service.wifi.ChallengeBlob;
import com.amazon.whisperlink.prv.service.wifi.ChallengeError;
import com.amazon.whisperlink.prv.service.wifi.ChallengeFromServer;
import com.amazon.whisperlink.prv.service.wifi.ChallengeParams;
import com.amazon.whisperlink.prv.service.wifi.Credentials;
import com.amazon.whisperlink.prv.service.wifi.WifiCredSharingMagic;
import com.amazon.whisperlink.service.wifi.WifiCredential;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.thrift.TException;

/**
 * Shares the stand-in device's Wi-Fi network with a device that proves it holds the shared secret: each
 * session gets a random challenge, and the credentials go only to the base64 HMAC-SHA256 of the challenge
 * under the secret. A wrong answer is refused with {@link ChallengeError#MISMATCH}, an unknown session
 * with {@link ChallengeError#SESSION_EXPIRED}.
 */
final class StandInWifiCredentials implements WifiCredSharingMagic.Iface {
    private static final int CHALLENGE_BYTES = 16;
    /** WPA-PSK, as Android's WifiConfiguration.KeyMgmt numbers it. */
    private static final int KEY_MANAGEMENT_WPA_PSK = 1;

    private final byte[] mSecret;
    private final String mSsid;
    private final String mPreSharedKey;
    private final SecureRandom mRandom = new SecureRandom();
    private final AtomicInteger mNextSession = new AtomicInteger(1);
    private final Map<Integer, byte[]> mChallenges = new ConcurrentHashMap<Integer, byte[]>();
    private final Map<Integer, Boolean> mSessions = new ConcurrentHashMap<Integer, Boolean>();

    StandInWifiCredentials(final String secret, final String ssid, final String preSharedKey) {
        mSecret = secret.getBytes(StandardCharsets.UTF_8);
        mSsid = ssid;
        mPreSharedKey = preSharedKey;
    }

    @Override
    public int startWifiCredshare(final String requester, final AuthMethod method) {
        final int session = mNextSession.getAndIncrement();
        mSessions.put(session, Boolean.TRUE);
        return session;
    }

    @Override
    public void startChallenge(final int sessionId, final ChallengeParams params) {
        if (mSessions.containsKey(sessionId)) {
            final byte[] challenge = new byte[CHALLENGE_BYTES];
            mRandom.nextBytes(challenge);
            mChallenges.put(sessionId, challenge);
        }
    }

    @Override
    public ChallengeFromServer getChallenge(final int sessionId) {
        final ChallengeFromServer answer = new ChallengeFromServer();
        final byte[] challenge = mChallenges.get(sessionId);
        if (!mSessions.containsKey(sessionId)) {
            answer.errorCode = ChallengeError.SESSION_EXPIRED.getValue();
        } else if (challenge == null) {
            answer.errorCode = ChallengeError.NOT_READY.getValue();
        } else {
            answer.errorCode = ChallengeError.NONE.getValue();
            answer.challengeBlob = new ChallengeBlob();
            answer.challengeBlob.challenge = Base64.getEncoder().encodeToString(challenge);
        }
        return answer;
    }

    @Override
    public Credentials getCredentials(final int sessionId, final String solution) throws TException {
        final Credentials answer = new Credentials();
        final byte[] challenge = mChallenges.get(sessionId);
        if (challenge == null) {
            answer.errorCode = ChallengeError.SESSION_EXPIRED.getValue();
        } else if (!expectedSolution(challenge).equals(solution)) {
            answer.errorCode = ChallengeError.MISMATCH.getValue();
        } else {
            answer.errorCode = ChallengeError.NONE.getValue();
            final WifiCredential credential = new WifiCredential();
            credential.ssid = mSsid;
            credential.preSharedKey = mPreSharedKey;
            credential.keyManagement = KEY_MANAGEMENT_WPA_PSK;
            answer.credentials = Collections.singletonList(credential);
        }
        return answer;
    }

    private String expectedSolution(final byte[] challenge) throws TException {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSecret, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(challenge));
        } catch (final Exception e) {
            throw new TException(e);
        }
    }
}

/*
 * Stand-in for the native software PlayReady engine (a device/native DRM facility that can't be had
 * here): the failure of an engine call, carrying the engine's PlayReady result code.
 */
package playready.engine;

public class PlayReadyEngineException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mStatus;

    public PlayReadyEngineException(final int status, final String message) {
        super(String.format("0x%08x: %s", status, message));
        mStatus = status;
    }

    /**
     * @return The PlayReady result code (an HRESULT).
     */
    public int getStatus() {
        return mStatus;
    }
}

// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.connection;

/**
 * How a connection behaves. The in-process gateway never drops a connection, so the policy only describes it.
 */
public class Policy {
    /** For a connection that sends one request and is released. */
    public static final Policy ONE_SHOT = new Builder().setPurpose(new Purpose("OneShot")).build();

    private final boolean mReconnectOnFailure;
    private final KeepAlive mKeepAlive;
    private final Purpose mPurpose;
    private final boolean mIsLowLatencyNecessary;
    private final boolean mIsAnonymousCredentialsAllowed;
    private final boolean mIsClearText;
    private final CompressionOption mCompressionOption;

    private Policy(final Builder builder) {
        mReconnectOnFailure = builder.mReconnectOnFailure;
        mKeepAlive = builder.mKeepAlive;
        mPurpose = builder.mPurpose;
        mIsLowLatencyNecessary = builder.mIsLowLatencyNecessary;
        mIsAnonymousCredentialsAllowed = builder.mIsAnonymousCredentialsAllowed;
        mIsClearText = builder.mIsClearText;
        mCompressionOption = builder.mCompressionOption;
    }

    @Override
    public String toString() {
        return String.format("Policy[purpose=%s, reconnectOnFailure=%s, keepAlive=%s, lowLatency=%s, "
                + "anonymous=%s, clearText=%s, compression=%s]", mPurpose, mReconnectOnFailure, mKeepAlive,
                mIsLowLatencyNecessary, mIsAnonymousCredentialsAllowed, mIsClearText, mCompressionOption);
    }

    /**
     * Builds a {@link Policy}.
     */
    public static class Builder {
        private boolean mReconnectOnFailure;
        private KeepAlive mKeepAlive;
        private Purpose mPurpose;
        private boolean mIsLowLatencyNecessary;
        private boolean mIsAnonymousCredentialsAllowed;
        private boolean mIsClearText;
        private CompressionOption mCompressionOption;

        public Builder setReconnectOnFailure(final boolean reconnectOnFailure) {
            mReconnectOnFailure = reconnectOnFailure;
            return this;
        }

        public Builder setKeepAlive(final KeepAlive keepAlive) {
            mKeepAlive = keepAlive;
            return this;
        }

        public Builder setPurpose(final Purpose purpose) {
            mPurpose = purpose;
            return this;
        }

        public Builder setIsLowLatencyNecessary(final boolean isLowLatencyNecessary) {
            mIsLowLatencyNecessary = isLowLatencyNecessary;
            return this;
        }

        public Builder setIsAnonymousCredentialsAllowed(final boolean isAnonymousCredentialsAllowed) {
            mIsAnonymousCredentialsAllowed = isAnonymousCredentialsAllowed;
            return this;
        }

        public Builder setIsClearText(final boolean isClearText) {
            mIsClearText = isClearText;
            return this;
        }

        public Builder setCompressionOption(final CompressionOption compressionOption) {
            mCompressionOption = compressionOption;
            return this;
        }

        public Policy build() {
            return new Policy(this);
        }
    }
}

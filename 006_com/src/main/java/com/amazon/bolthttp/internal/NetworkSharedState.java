/*
 * Extends the base shared state with one OkHttp client, one connectivity checker and one Wi-Fi
 * lock holder, each created once and handed to every network-affinity command that receives this
 * state.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.internal.net.ConnectivityChecker;
import com.amazon.bolthttp.internal.net.WifiLockHolder;
import com.squareup.okhttp.OkHttpClient;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Shared state for network-affinity commands: HTTP connections, connectivity checks and the Wi-Fi lock.
 */
@ThreadSafe
public final class NetworkSharedState extends BaseSharedState<Affinity.NetworkAffinity> {

  private final OkHttpClient mOkHttpClient;
  private final ConnectivityChecker mConnectivityChecker;
  private final WifiLockHolder mWifiLockHolder;

  NetworkSharedState(@Nonnull Dispatcher dispatcher, @Nonnull BoltConfig config) {
    super(dispatcher, config);
    mOkHttpClient = new OkHttpClient();
    // getConfig and getLogger are usable here because the base constructor has already stored the
    // config and built the logger.
    mConnectivityChecker = new ConnectivityChecker(getConfig(), getLogger());
    mWifiLockHolder = new WifiLockHolder(getConfig());
  }

  @Nonnull
  public HttpURLConnection createConnection(@Nonnull URL url) {
    // Every connection is opened by the same client, so all share its configuration.
    return mOkHttpClient.open(url);
  }

  @Nonnull
  public ConnectivityChecker getConnectivityChecker() {
    return mConnectivityChecker;
  }

  @Nonnull
  public WifiLockHolder getWifiLockHolder() {
    return mWifiLockHolder;
  }
}

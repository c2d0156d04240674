package com.amazon.bolthttp.internal;

import android.os.Handler;
import android.os.Looper;

import com.amazon.bolthttp.Response;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A response handler which receives a response and forwards it to a {@link Response.Callback}, if provided, or simply
 * drops it otherwise.
 *
 * @param <T>
 *          response type
 */
public final class AsyncResponseHandler<T> implements ResponseHandler<T> {

  @Nullable
  private final Response.Callback<T> mCallback;

  @Nullable
  private final Handler mHandler;

  @Nullable
  private final Executor mExecutor;

  /**
   * Constructs a ResponseHandler without a callback; all responses are dropped.
   */
  public AsyncResponseHandler() {
    this.mCallback = null;
    this.mHandler = null;
    this.mExecutor = null;
  }

  /**
   * Constructs a new ResponseHandler using this thread's Looper to post response-handling onto.
   *
   * @param callback
   *          this optional callback will receive the response after thread-hopping ready to process as UI-thread. or simply
   *          dropped when not set
   */
  public AsyncResponseHandler( @Nullable Response.Callback<T> callback) {
    // Captures the looper of the constructing thread. Callbacks are posted there, not run on the
    // thread that delivers the response.
    final Looper looper = Looper.myLooper();
    // A callback needs a looper to post to. Without one, any thread may construct this.
    if (callback != null && looper == null) {
      throw new IllegalStateException("execute invoked on non-looper thread");
    }
    this.mCallback = callback;
    this.mHandler = looper != null ? new Handler(looper) : null;
    this.mExecutor = null;
  }

  /**
   * Constructs a new ResponseHandler posting response-handling onto the given Handler.
   *
   * @param handler
   *          optional custom Handler to invoke the callback using it's Looper
   * @param callback
   *          this optional callback will receive the response after thread-hopping ready to process as UI-thread. or simply
   *          dropped when not set
   */
  public AsyncResponseHandler(@Nullable Response.Callback<T> callback, @Nullable Handler handler) {
    // A callback without a handler would have nowhere to run.
    if (callback != null && handler == null) {
      throw new IllegalStateException("callback non-null but handler is null");
    }
    this.mCallback = callback;
    this.mHandler = handler;
    this.mExecutor = null;
  }

  /**
   * Runs the callback on the given executor instead of a Handler. A callback requires a non-null
   * executor.
   */
  public AsyncResponseHandler( @Nullable Response.Callback<T> callback, @Nullable Executor executor) {
    if (callback != null && executor == null) {
      throw new IllegalStateException("callback non-null but executor is null");
    }
    this.mCallback = callback;
    this.mHandler = null;
    this.mExecutor = executor;
  }

  @Override
  public void handleResponse(@Nonnull Response<T> response) {
    // @Nonnull is not enforced at runtime, so the check is explicit.
    if (response == null) { throw new NullPointerException("response == null"); }
    // With no callback the response is dropped.
    if (mCallback != null) {
      Runnable dispatcher = new InvokeCallback(response);
      if (mHandler != null) {
        mHandler.post(dispatcher);
      } else if (mExecutor != null) {
        mExecutor.execute(dispatcher);
      } else {
        // The constructors require a handler or an executor whenever a callback is set.
        throw new IllegalStateException("callback is nonnull, but looper and executor are null");
      }
    }
  }

  private class InvokeCallback implements Runnable {

    private final Response<T> mResponse;

    private InvokeCallback(@Nonnull Response<T> response) {
      mResponse = response;
    }

    @Override
    public void run() {
      // mCallback is non-null here, since dispatchers are created only when it is set.
      mCallback.onResponse(mResponse);
    }
  }

}

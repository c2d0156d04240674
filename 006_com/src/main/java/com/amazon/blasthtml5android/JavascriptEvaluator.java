package com.amazon.blasthtml5android;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

public class JavascriptEvaluator {

    private static final String TAG = JavascriptEvaluator.class.getSimpleName();

    private final UiThreadRunner uiThreadRunner;
    private final WebView webView;

    public JavascriptEvaluator(UiThreadRunner uiThreadRunner, WebView webView) {
        this.uiThreadRunner = uiThreadRunner;
        this.webView = webView;
    }

    /**
     * Asynchronously evaluate the provided JavaScript. This method will never block and is safe to be
     * called from any thread.
     *
     * @param javascript The JavaScript to be evaluated.
     */
    public void eval(final String javascript) {

        eval(javascript, null);
    }

    /**
     * Asynchronously evaluate the provided JavaScript. This method will never block and is safe to be
     * called from any thread.  When the JS is evaluated, the callback argument will be set with the
     * returned value.  Callback must be {@code null} or constructed such that it is safe to run on
     * any thread.
     *
     * @param javascript The JavaScript to be evaluated.
     * @param callback The function to be called back when done, or {@code null}.
     */
    public void eval(final String javascript, final ValueCallback<String> callback) {

        // WebView calls have to run on the UI thread, so the evaluation is handed to the runner
        // and this method returns before the script has run. A null callback is passed through to
        // evaluateJavascript unchanged.
        uiThreadRunner.run(new Runnable() {
            @Override
            public void run() {

                webView.evaluateJavascript(javascript, callback);
            }
        });
    }

    /**
     * Synchronously evaluate the provided JavaScript.  This method blocks the current thread and is safe to be call from any thread other than
     * the device's MAIN/UI thread.
     *
     * @param javascript The JavaScript to be evaluated.
     */
    public void evalSync(String javascript) throws InterruptedException {

        // The callback that releases the latch runs on the UI thread. Waiting on the main thread
        // would block that callback and never return.
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (isMainThread) {
            throw new IllegalStateException("Should not be called on Main Thread");
        }

        // The count of one is released only by the evaluation callback. The result value is
        // ignored.
        final CountDownLatch latch = new CountDownLatch(1);

        ValueCallback<String> callback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String ignored) {
                // The value argument, if provided, contains the result of evaluating the JavaScript in the context of currently shown web page.
                // It will not contain a meaningful value for the ones we run so there's no point processing it.
                latch.countDown();
            }
        };

        eval(javascript, callback);

        // This blocks until the script has been evaluated. An interrupt ends the wait early with
        // InterruptedException.
        latch.await();
    }
}

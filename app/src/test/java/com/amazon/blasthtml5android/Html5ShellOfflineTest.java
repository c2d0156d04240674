package com.amazon.blasthtml5android;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** With the web client's server down the HTML5 shell shows its own error page; Retry, once the server is up, shows the client. */
@RunWith(StartApp.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(manifest = "blasthtml5", shadows = {StartApp.BindingContext.class, StartApp.LoadingWebView.class})
public class Html5ShellOfflineTest {
    @Test
    public void offlineTheShellShowsItsErrorPageAndRetryLoadsTheClient() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();

        final String offline = StartApp.start(new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName()));
        assertTrue(offline, offline.contains("Button #button_retry \"Retry\"") && !offline.contains("BlastWebView"));

        StartApp.startApp();
        StartApp.click("Retry");
        final String online = StartApp.settle();
        assertTrue(online, online.contains("BlastWebView\n") && !online.contains("Retry"));
    }
}

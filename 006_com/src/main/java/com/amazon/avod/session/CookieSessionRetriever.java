package com.amazon.avod.session;

import android.content.Context;
import android.webkit.CookieManager;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.session.perf.SessionTags;
import com.google.common.base.Strings;

import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 *
 * Retrieves a session by retrieving it from the current cookie set from a URL WebView,
 * from a call to
 * {@link android.webkit.CookieManager#getCookie(String) CookieManager.getCookie(url)}, including
 * the leading period (&quot;.&quot;) in the host.
 * The session identifier is in the http cookie under the key of session-id. The value
 * of session-id will be returned.
 *
 */
@ThreadSafe
public class CookieSessionRetriever implements SessionRetriever {
    /**
     * Takes the first match and captures up to the next semicolon, allowing spaces around "=". For
     * example "a=1; session-id = 123-45; b=2" yields "123-45". Spaces before the semicolon stay in
     * the value.
     */
    private static final Pattern SESSION_ID_REGEX = Pattern.compile("session-id\\s*=\\s*([^;]+)");
    @Override
    public void initialize(@Nonnull final Context context) {
    }

    @Override
    public String retrieveSessionId() throws ExecutionException {
        Profiler.trigger(SessionTags.RETRIEVER_TYPE_COOKIE);

        final String cookie = CookieManager.getInstance().getCookie("https://.amazon.com/");
        if (Strings.isNullOrEmpty(cookie)) {
            // A null cookie string and an empty one both fail the same way, so callers see an
            // ExecutionException and keep their current id.
            throw new UnchainedExecutionException("cookie is empty");
        }
        final Matcher matcher = SESSION_ID_REGEX.matcher(cookie);

        if (!matcher.find()) {
            throw new UnchainedExecutionException("failed retrieving cookie");
        }
        return matcher.group(1);
    }

    /**
     * Carries only a message, with no cause.
     */
    private static class UnchainedExecutionException extends ExecutionException {
        private UnchainedExecutionException(final String message) {
            super(message);
        }
    }
}

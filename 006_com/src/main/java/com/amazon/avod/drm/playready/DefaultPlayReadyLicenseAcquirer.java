package com.amazon.avod.drm.playready;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.net.JSONResponseParser;
import com.amazon.avod.util.DLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.http.HttpException;
import org.json.JSONObject;

/**
 * Requests PlayReady licenses from a licensing endpoint by an HTTP POST of the form parameters
 * asinList, keyIdList (comma-joined, in the same order), token, returnPlayReadyErrors and
 * useStaging. The answer is read like every service answer ({"status", "body"}).
 */
public class DefaultPlayReadyLicenseAcquirer implements PlayReadyLicenseAcquirer {
    private static final int TIMEOUT_MILLIS = 30000;

    @Inject
    public DefaultPlayReadyLicenseAcquirer() {
    }

    @Override
    public JSONObject getPlayReadyLicense(final ImmutableList<PlayReadyContentIdentifier> playReadyContentIdentifiers,
                                          final String token,
                                          final String ascendEndpointUrl,
                                          final boolean returnPlayReadyErrors,
                                          final String useStaging) throws AVODRemoteException, HttpException {
        Preconditions.checkNotNull(playReadyContentIdentifiers, "playReadyContentIdentifiers");
        Preconditions.checkNotNull(ascendEndpointUrl, "ascendEndpointUrl");

        final List<String> asins = Lists.newArrayList();
        final List<String> keyIds = Lists.newArrayList();
        for (final PlayReadyContentIdentifier identifier : playReadyContentIdentifiers) {
            asins.add(identifier.getAsin());
            keyIds.add(identifier.getKeyId());
        }
        final Joiner joiner = Joiner.on(",").useForNull("");
        final Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("asinList", joiner.join(asins));
        parameters.put("keyIdList", joiner.join(keyIds));
        parameters.put("token", token);
        parameters.put("returnPlayReadyErrors", Boolean.toString(returnPlayReadyErrors));
        parameters.put("useStaging", useStaging);

        final String response = post(ascendEndpointUrl, encodeForm(parameters));
        return new JSONResponseParser().parseResponse(response);
    }

    private static String encodeForm(final Map<String, String> parameters) throws HttpException {
        final StringBuilder form = new StringBuilder();
        try {
            for (final Map.Entry<String, String> parameter : parameters.entrySet()) {
                if (parameter.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
        } catch (final UnsupportedEncodingException e) {
            throw new HttpException("UTF-8 is not supported", e);
        }
        return form.toString();
    }

    private static String post(final String endpointUrl, final String form) throws HttpException {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(endpointUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            final OutputStream out = connection.getOutputStream();
            try {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            } finally {
                Closeables.close(out, true);
            }

            final int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new HttpException(String.format("License request to %s failed with HTTP %d", endpointUrl, status));
            }
            in = connection.getInputStream();
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            DLog.warnf("License request to %s failed: %s", endpointUrl, e);
            throw new HttpException(String.format("License request to %s failed", endpointUrl), e);
        } finally {
            Closeables.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

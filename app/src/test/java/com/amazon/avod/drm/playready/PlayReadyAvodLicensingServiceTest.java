package com.amazon.avod.drm.playready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How the answer of the licensing service is read; Robolectric only gives the log and JSON a host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayReadyAvodLicensingServiceTest {
    @Test
    public void aTitleTheServiceDoesNotGrantIsAnErrorOfItsStatus() throws Exception {
        final PlayReadyLicenseResponse response = PlayReadyAvodLicensingService.parseResponse(new JSONObject(
                "{\"requestResponses\": [{\"asin\": \"A1\", \"statusCode\": \"DENIED\", \"message\": \"no rights\"},"
                        + " {\"asin\": \"A2\", \"statusCode\": \"DEGRADED\"}, {\"asin\": \"A3\", \"statusCode\": \"??\"}]}"));

        assertNull(response.getResponseString());
        assertEquals(PlayReadyError.PLAYREADY_SERVICE_REQUEST_DENIED, response.getErrorMap().get("A1"));
        assertEquals(PlayReadyError.PLAYREADY_SERVICE_REQUEST_DEGRADED, response.getErrorMap().get("A2"));
        assertEquals(PlayReadyError.PLAYREADY_SERVICE_CALL_MALFORMED_RESPONSE, response.getErrorMap().get("A3"));
    }

    @Test
    public void aGrantedTitleHasNoErrorAndTheLicenseIsDecoded() throws Exception {
        final PlayReadyLicenseResponse response = PlayReadyAvodLicensingService.parseResponse(new JSONObject(
                "{\"licenseResponse\": \"PExpY2Vuc2Uv\", \"requestResponses\": [{\"asin\": \"A1\", \"statusCode\": \"GRANTED\"}]}"));

        assertEquals("<License/", response.getResponseString());
        assertTrue(response.getErrorMap().isEmpty());
    }
}

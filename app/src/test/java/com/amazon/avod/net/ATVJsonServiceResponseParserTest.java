package com.amazon.avod.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.amazon.avod.core.AVODRemoteException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The service answers' envelope: the body of a success, the error code of an error, none for a malformed answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ATVJsonServiceResponseParserTest {
    private final ATVJsonServiceResponseParser<String> mParser = new ATVJsonServiceResponseParser<String>() {
        @Override
        protected String parseJsonBody(final JSONObject jsonBody) {
            return jsonBody.optString("message");
        }
    };

    @Test
    public void aSuccessGivesTheBody() throws Exception {
        assertEquals("Added", mParser.parseResponse("{\"statusCode\":\"SUCCESS\",\"body\":{\"message\":\"Added\"}}"));
    }

    @Test
    public void anErrorAnswerCarriesTheServicesErrorCode() {
        assertEquals("CDP.Discovery.InvalidTitle", errorCodeOf("{\"statusCode\":\"ERROR\",\"message\":{\"statusCode\":\"ERROR\","
                + "\"body\":{\"code\":\"CDP.Discovery.InvalidTitle\",\"message\":\"Unknown title\"}}}"));
    }

    @Test
    public void aMalformedAnswerHasNoErrorCode() {
        // The providers and AVODSynchronousServiceRequest report it as an invalid response, not a service error.
        assertNull(errorCodeOf("<html>Service Unavailable</html>"));
    }

    @Test
    public void reviewsWithoutASummaryAreParsed() throws Exception {
        assertEquals(1, new CustomerReviewCollectionParser().parseResponse("{\"statusCode\":\"SUCCESS\",\"body\":"
                + "{\"customerReviews\":[{\"title\":\"Great\",\"overallRating\":5}]}}").getCustomerReviews().size());
    }

    @Test
    public void theSeriesAsinsAreFoundAtTheEndOfTheFeedUrl() throws Exception {
        assertArrayEquals(new String[] {"B01", "B02"}, new ItemFormatsParser().parseResponse("{\"statusCode\":\"SUCCESS\","
                + "\"body\":{\"titles\":[{\"childTitles\":[{\"feedUrl\":\"ContentType=TVSeason&SeriesASIN=B01,B02\"}]}]}}"));
    }

    private String errorCodeOf(final String answer) {
        try {
            mParser.parseResponse(answer);
        } catch (final AVODRemoteException e) {
            return e.getErrorCode();
        }
        fail("no AVODRemoteException for " + answer);
        return null;
    }
}

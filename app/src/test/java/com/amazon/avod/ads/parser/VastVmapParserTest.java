package com.amazon.avod.ads.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.amazon.avod.ads.parser.vast.VastDocument;
import com.amazon.avod.ads.parser.vast.VastIcon;
import com.amazon.avod.ads.parser.vast.VastInline;
import com.amazon.avod.ads.parser.vast.VastInlineLinear;
import com.amazon.avod.ads.parser.vast.VastOffsetType;
import com.amazon.avod.ads.parser.vmap.VmapAdBreak;
import com.amazon.avod.ads.parser.vmap.VmapDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Parses alone: Robolectric only gives the log a host, so the app's own Application is not started. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastVmapParserTest {
    private static final String VMAP = "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
            + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"preroll\">"
            + "<vmap:AdSource id=\"pre\" allowMultipleAds=\"false\" followRedirects=\"true\"><vmap:VASTAdData>"
            + "<VAST version=\"3.0\"><Ad id=\"ad-1\"><InLine>"
            + "<AdSystem>Test</AdSystem><AdTitle>Spring sale</AdTitle>"
            + "<Impression><![CDATA[http://127.0.0.1/impression]]></Impression>"
            + "<Creatives><Creative><Linear><Duration>00:00:15</Duration><MediaFiles>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
            + "<![CDATA[http://127.0.0.1/ad.mp4]]></MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives>"
            + "</InLine></Ad></VAST>"
            + "</vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>"
            + "<vmap:AdBreak timeOffset=\"00:10:00.000\" breakType=\"linear\" breakId=\"midroll\"/>"
            + "</vmap:VMAP>";

    @Test
    public void readsTheBreaksAndTheInlineAdOfAVmapDocument() throws Exception {
        final VmapDocument vmap = VastVmapParser.loadVmapDocument(VMAP);

        assertEquals(2, vmap.getAdBreaks().size());
        final VmapAdBreak preroll = vmap.getAdBreaks().get(0);
        assertEquals(VastOffsetType.START, preroll.getTimeOffset().getOffsetType());
        final VmapAdBreak midroll = vmap.getAdBreaks().get(1);
        assertEquals(VastOffsetType.TIME_SPAN, midroll.getTimeOffset().getOffsetType());
        assertEquals(600000L, midroll.getTimeOffset().getTimeSpan().getTotalMilliseconds());

        final VastDocument vast = preroll.getAdSource().getVastData().getVastDocument();
        final VastInline inline = (VastInline) vast.getAds().get(0).getAdData();
        assertEquals("Spring sale", inline.getAdTitle());
        assertEquals("http://127.0.0.1/impression", inline.getImpressions().get(0).toString());
        final VastInlineLinear linear = (VastInlineLinear) inline.getCreatives().get(0).getCreative();
        assertEquals(15, linear.getDuration().getTotalSeconds());
        assertEquals("http://127.0.0.1/ad.mp4", linear.getMediaFiles().get(0).getUri().toString());
    }

    @Test
    public void readsTheTrackingUrisOfAnIcon() throws Exception {
        final String icon = "<Icons><Icon program=\"AdChoices\" width=\"20\" height=\"20\" xPosition=\"right\" yPosition=\"top\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[http://127.0.0.1/icon.png]]></StaticResource>"
                + "<IconClicks><IconClickThrough><![CDATA[http://127.0.0.1/about]]></IconClickThrough>"
                + "<IconClickTracking><![CDATA[http://127.0.0.1/click]]></IconClickTracking></IconClicks>"
                + "<IconViewTracking><![CDATA[http://127.0.0.1/view]]></IconViewTracking>"
                + "</Icon></Icons>";
        final VmapDocument vmap = VastVmapParser.loadVmapDocument(VMAP.replace("</MediaFiles>", "</MediaFiles>" + icon));

        final VastInline inline = (VastInline) vmap.getAdBreaks().get(0).getAdSource().getVastData().getVastDocument()
                .getAds().get(0).getAdData();
        final VastIcon parsed = ((VastInlineLinear) inline.getCreatives().get(0).getCreative()).getIcons().get(0);
        assertEquals("[http://127.0.0.1/view]", String.valueOf(parsed.getIconViewTracking()));
        assertEquals("[http://127.0.0.1/click]", String.valueOf(parsed.getIconClicks().getIconClickTracking()));
    }

    @Test
    public void refusesABreakWithoutItsRequiredType() {
        try {
            VastVmapParser.loadVmapDocument(VMAP.replace(" breakType=\"linear\" breakId=\"midroll\"", ""));
            fail("a break without breakType was read");
        } catch (final Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("breakType"));
        }
    }
}

package com.amazon.avod.xray.card.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.amazon.avod.R;

import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.XrayIndexParser;
import com.amazon.avod.imdb.xray.elements.XrayElement.XrayElementType;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.xray.model.XrayFactViewModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A full fact tile is read out as the fact it shows, also when the list reuses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XrayFullFactTileViewTest {
    private static final String DOCUMENT = ("{'resource': {'id': 'B1', 'externalId': 'tt1', 'provider': 'p',"
            + " 'facts': {'f1': {'id': 'f1', 'text': 'Shot in one take.', 'factType': 'trivia'},"
            + "           'f2': {'id': 'f2', 'text': 'The boat changes colour.', 'factType': 'goof'}},"
            + " 'scenes': [{'scene': 'Harbor', 'when': [0, 10]}],"
            + " 'events': [{'factId': 'f1', 'when': [5, 8]}, {'factId': 'f2', 'when': [20, 25]}]}}").replace('\'', '"');

    @Test
    public void aFactThatIsNoSpoilerIsNotDescribedAsOne() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final XrayFullFactTileView tile = tile(context);

        tile.setModel(fact(context, "f1"));

        assertEquals(context.getString(R.string.xray_fact_type_trivia) + ". Scene 1. Harbor. 00:00:05. Shot in one take.",
                String.valueOf(tile.getContentDescription()));
    }

    @Test
    public void aReusedTileDescribesAFactWithoutASceneAsThatFact() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final XrayFullFactTileView tile = tile(context);
        tile.setModel(fact(context, "f1"));

        tile.setModel(fact(context, "f2"));

        assertEquals(context.getString(R.string.xray_fact_type_goof) + ". The boat changes colour.",
                String.valueOf(tile.getContentDescription()));
    }

    private static XrayFullFactTileView tile(final Context context) {
        final XrayFullFactTileView tile = new XrayFullFactTileView(context, null);
        tile.initialize(() -> null, (contentId, timeMillisec) -> { });
        return tile;
    }

    private static XrayFactViewModel fact(final Context context, final String factId) throws IOException {
        final XrayIndex index = new XrayIndexParser() {
            @Override
            public XrayIndex tryToCreateIndex(final URL xrayUrl) throws IOException {
                return parse(new ByteArrayInputStream(DOCUMENT.getBytes(StandardCharsets.UTF_8)));
            }
        }.tryToCreateIndex(null);
        for (final XrayElementEvent event : index.getEvents()) {
            if (event.getElementType() == XrayElementType.FACT && factId.equals(event.getElementId())) {
                return new XrayFactViewModel.Factory(context).createWithoutRelatedActors(event, index);
            }
        }
        throw new AssertionError(factId);
    }
}

package com.amazon.avod.imdb.xray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.avod.imdb.xray.elements.XrayElement.XrayElementType;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.imdb.xray.events.XrayScene;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How an X-Ray document's scenes and timed events become the index the X-Ray views read by playback time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XrayIndexJsonParsingImplTest {
    private static final String DOCUMENT = ("{'resource': {'id': 'B1', 'externalId': 'tt1', 'provider': 'p',"
            + " 'names': {'/name/nm1/': {'id': '/name/nm1/', 'base': {'name': 'Ann'}},"
            + "           '/name/nm2/': {'id': '/name/nm2/', 'base': {'name': 'Bob'}}},"
            + " 'facts': {'f1': {'id': 'f1', 'text': 'A fact.', 'factType': 'trivia'}},"
            + " 'scenes': [{'scene': 'Harbor', 'when': [0, 10]}, {'scene': '(Unnamed Scene)', 'when': [10, 20]},"
            + "            {'scene': 'Storm', 'when': [30, 40]}],"
            + " 'events': [{'actor': '/name/nm1/', 'character': 'Edda', 'when': [0, 15]},"
            + "            {'actor': '/name/nm1/', 'character': 'Edda', 'when': [5, 8]},"
            + "            {'actor': '/name/nm2/', 'character': 'Tom', 'when': [22, 25]},"
            + "            {'factId': 'f1', 'when': [5, 35]}],"
            + " 'nameOrdering': ['/name/nm1/', '/name/nm2/']}}").replace('\'', '"');

    private static XrayIndex parse() throws Exception {
        final XrayIndexJsonParsingImpl index = new XrayIndexJsonParsingImpl(
                new ByteArrayInputStream(DOCUMENT.getBytes(StandardCharsets.UTF_8)));
        index.parse();
        return index;
    }

    private static List<String> events(final XrayScene scene) {
        final List<String> events = new ArrayList<>();
        for (final XrayElementEvent event : scene.getEvents()) {
            events.add(event.getElementType().name() + " " + event.getElementId());
        }
        return events;
    }

    @Test
    public void scenesAreFoundByTimeWithTheirEndExcluded() throws Exception {
        final XrayIndex index = parse();
        assertEquals("Harbor", index.getScene(9).getName());
        assertNull("unnamed", index.getScene(10).getName());
        assertEquals(1, index.getScene(19).getIndex());
        assertNull("the gap between two scenes", index.getScene(20));
        assertEquals("Storm", index.getScene(30).getName());
        assertNull("after the last scene", index.getScene(40));
    }

    @Test
    public void anActorBelongsToTheSceneHeEntersAndOtherEventsToEverySceneTheySpan() throws Exception {
        final XrayIndex index = parse();
        // The second appearance of the same actor as the same character in a scene is not counted again.
        assertEquals(List.of("ACTOR /name/nm1/", "FACT f1"), events(index.getScene(0)));
        assertEquals(List.of("FACT f1"), events(index.getScene(10)));
        assertEquals(List.of("FACT f1"), events(index.getScene(30)));
        // An actor entering between scenes belongs to none and is dropped.
        for (final XrayElementEvent event : index.getEvents()) {
            assertEquals(false, event.getElementType() == XrayElementType.ACTOR && "/name/nm2/".equals(event.getElementId()));
        }
    }
}

/*
 * Checks that each buildModel call gives a new EventResult whose events come from running
 * configure on a fresh sink, so a second build does not repeat the first one's rows.
 */
package ui.mapping;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import events.EventSink;
import results.EventResult;

public class MapperTest {
    @Test
    public void eachBuildConfiguresAFreshCollector() {
        Mapper mapper = new Mapper() {
            @Override
            public void configure(EventSink sink) {
                sink.emit("row");
            }
        };
        EventResult first = mapper.buildModel();
        EventResult second = mapper.buildModel();
        assertNotSame(first, second);
        assertEquals(List.of("row"), first.events);
        assertEquals(List.of("row"), second.events);
    }
}

// Stand-in for a UI library's collecting sink: keeps every emitted event in its result.
package collecting;

import events.EventSink;
import results.EventResult;

public class Collector implements EventSink {
    public final EventResult result = new EventResult();

    @Override
    public void emit(Object event) {
        result.events.add(event);
    }
}

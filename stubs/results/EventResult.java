// Stand-in for a UI library's built model: the events collected, in order.
package results;

import java.util.ArrayList;
import java.util.List;

public final class EventResult {
    public final List<Object> events = new ArrayList<>();
}

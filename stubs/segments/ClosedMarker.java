// Stand-in for the coroutines library's Symbol: a named marker put in a slot that is closed.
package segments;

public final class ClosedMarker {
    private final String name;

    public ClosedMarker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}

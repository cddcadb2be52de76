// Stand-in for a UI library's event sink: receives the events a model is built from.
package events;

public interface EventSink {
    void emit(Object event);
}

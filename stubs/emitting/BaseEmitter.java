// Stand-in for a UI library's emitter base class: the base of classes that build a model by emitting events.
package emitting;

public abstract class BaseEmitter {
}

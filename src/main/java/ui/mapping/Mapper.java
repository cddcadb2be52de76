/*
 * buildModel hands a fresh Collector to the subclass's configure, then returns whatever result
 * that Collector holds.
 */
package ui.mapping;

import collecting.Collector;

import emitting.BaseEmitter;

import results.EventResult;

import events.EventSink;

public abstract class Mapper extends BaseEmitter {

  public abstract void configure(EventSink sink);

  public final EventResult buildModel() {
    var builder = new Collector();
    configure(builder);
    return builder.result;
  }
}

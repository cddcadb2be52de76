/*
 * Declares the completion, waiting and cancellation calls of a resumable waiter.
 */
package concurrent.semaphore;

import kotlin.coroutines.Continuation;

public interface Resumable {

  void complete(Object v);

  Object await(Object segmentAndIndex, Continuation parent);

  boolean isCancelled();

  abstract class Defaults {

    /**
     * Bit 1 of $mask means t was omitted, so null is passed; a non-null $handler always throws.
     */
    public static void complete(Resumable resumable, Object t, int $mask, Object $handler) {
      if ($handler != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target,"
          + " function: unlock");
      }
      resumable.complete(($mask & 1) != 0 ? null : t);
    }
  }
}

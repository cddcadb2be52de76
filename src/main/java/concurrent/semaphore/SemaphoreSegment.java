package concurrent.semaphore;

import java.util.concurrent.atomic.AtomicReferenceArray;

import coroutines.context.g_2;

import segments.BaseSegment;

import segments.ClosedMarker;

final class SemaphoreSegment extends BaseSegment<SemaphoreSegment> {

  /**
   * One atomic cell per slot. Its size and getMaxSlots both come from slotsPerSegment, so they
   * must stay equal.
   */
  private final AtomicReferenceArray<Object> semaphores =
      new AtomicReferenceArray<>(SemaphoreConfig.slotsPerSegment());

  public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
    super(id, prev, pointers);
  }

  @Override
  public int getMaxSlots() {
    return SemaphoreConfig.slotsPerSegment();
  }

  @Override
  public void cancelSlot(int index, Throwable cause, g_2 context) {
    // Overwrites whatever the slot held with the closed marker, then calls markCancelled. A
    // cancelled slot is never left holding its waiter.
    ClosedMarker state = SemaphoreConfig.closedMarker();
    getSemaphores().set(index, state);
    markCancelled();
  }

  public final AtomicReferenceArray<Object> getSemaphores() {
    return this.semaphores;
  }

  @Override
  public String toString() {
    return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
  }
}

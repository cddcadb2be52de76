package concurrent.semaphore;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.Segment;

import kotlinx.coroutines.internal.Symbol;

final class SemaphoreSegment extends Segment<SemaphoreSegment> {

  /**
   * One atomic cell per slot. Its size and getNumberOfSlots both come from slotsPerSegment, so they
   * must stay equal.
   */
  private final AtomicReferenceArray<Object> semaphores =
      new AtomicReferenceArray<>(SemaphoreConfig.slotsPerSegment());

  public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
    super(id, prev, pointers);
  }

  @Override
  public int getNumberOfSlots() {
    return SemaphoreConfig.slotsPerSegment();
  }

  @Override
  public void onCancellation(int index, Throwable cause, CoroutineContext context) {
    // Overwrites whatever the slot held with the closed marker, then calls onSlotCleaned. A
    // cancelled slot is never left holding its waiter.
    Symbol state = SemaphoreConfig.closedMarker();
    getSemaphores().set(index, state);
    onSlotCleaned();
  }

  public final AtomicReferenceArray<Object> getSemaphores() {
    return this.semaphores;
  }

  @Override
  public String toString() {
    return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
  }
}

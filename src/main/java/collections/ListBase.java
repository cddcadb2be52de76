package collections;

import java.util.AbstractList;

/**
 * Base of read-only lists: size() is the subclass's getSize().
 */
public abstract class ListBase<E> extends AbstractList<E> {
    public static final Companion Companion = new Companion();

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }

    public static final class Companion {
        private Companion() {
        }

        public void checkElementIndex(int index, int size) {
            if (index < 0 || index >= size) {
                throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
            }
        }
    }
}

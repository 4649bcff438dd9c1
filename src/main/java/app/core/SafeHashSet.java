package app.core;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** A small array-backed set; elements holds the members in insertion order. */
public class SafeHashSet<E> extends AbstractSet<E> {
    /**
     * Capacity starts at four and doubles when full: 4, 8, 16. Slots at index size and beyond are
     * null.
     */
    public Object[] elements = new Object[4];
    private int size;

    @Override
    public boolean add(E e) {
        // AbstractSet.contains scans linearly with equals, so each add costs time proportional to
        // size.
        if (contains(e)) {
            return false;
        }
        if (size == elements.length) {
            elements = Arrays.copyOf(elements, size * 2);
        }
        elements[size++] = e;
        return true;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size;
            }

            @SuppressWarnings("unchecked")
            @Override
            public E next() {
                if (next >= size) {
                    throw new NoSuchElementException();
                }
                return (E) elements[next++];
            }

            @Override
            public void remove() {
                // This shifts the later elements one slot left over the element last returned.
                // Then next steps back, so the shifted element comes next and order is kept.
                System.arraycopy(elements, next, elements, next - 1, size - next);
                elements[--size] = null;
                next--;
            }
        };
    }
}

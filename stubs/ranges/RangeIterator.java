// Stands for kotlin.ranges.IntProgressionIterator (step 1) under the decompiled name; hasMore is
// the field the decompiled loop reads.
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;
import listutil.IntCursor;

public final class RangeIterator implements Iterator<Integer>, IntCursor {
    private final int endExclusive;
    private int next;
    public boolean hasMore;

    public RangeIterator(int first, int endExclusive) {
        this.endExclusive = endExclusive;
        this.next = first;
        this.hasMore = first < endExclusive;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public int nextInt() {
        if (!hasMore) {
            throw new NoSuchElementException();
        }
        int value = next++;
        hasMore = next < endExclusive;
        return value;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}

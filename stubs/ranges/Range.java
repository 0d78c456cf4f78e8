// Stands for kotlin.ranges.IntRange (start until end) under the decompiled name.
package ranges;

import java.util.Iterator;

public final class Range implements Iterable<Integer> {
    public final int first;
    public final int endExclusive;

    public Range(int first, int endExclusive) {
        this.first = first;
        this.endExclusive = endExclusive;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new RangeIterator(first, endExclusive);
    }
}

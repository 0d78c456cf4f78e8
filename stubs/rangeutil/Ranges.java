// Stands for kotlin.ranges.RangesKt.until under the decompiled name.
package rangeutil;

import ranges.Range;

public final class Ranges {
    private Ranges() {
    }

    public static Range until(int from, int to) {
        return new Range(from, to);
    }
}

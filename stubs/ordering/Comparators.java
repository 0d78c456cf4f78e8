// Stands for the compiled compareBy { it.first } comparator ChallengeTouchListener sorts drop targets
// with: (distance, pile) pairs, nearest first.
package ordering;

import java.util.Comparator;
import kotlin.Pair;

public final class Comparators {
    private Comparators() {
    }

    public static final Comparator<Object> BY_DISTANCE = (a, b) ->
            Float.compare(((Number) ((Pair<?, ?>) a).getFirst()).floatValue(), ((Number) ((Pair<?, ?>) b).getFirst()).floatValue());
}

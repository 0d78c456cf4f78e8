// Stands for kotlin.Pair under the decompiled name ChallengeTouchListener imports (the board's
// positions and drop targets now arrive as kotlin.Pair).
package tuples;

public final class Tuple {
    public final Object first;
    public final Object second;

    public Tuple(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}

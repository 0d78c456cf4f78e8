/*
 * Animates a TextView counter from startValue to endValue. On each frame it moves the shown
 * progress from the previous frame's fraction toward the current one, scaled by a random factor
 * from nextDoubleRange(0.8, 1.2), and caps the result at 1. The previous fraction is kept across
 * frames in a caller-supplied FloatRef.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.widget.TextView;

import random.RandomCoreKt;
import kotlin.jvm.internal.Ref;

public final class NumberAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final Ref.FloatRef prevState;
    public final TextView textView;
    public final long startValue;
    public final long endValue;

    public NumberAnimatorListener(Ref.FloatRef prevState, TextView textView, long startValue, long endValue) {
        this.prevState = prevState;
        this.textView = textView;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator va) {
        var prev = prevState;
        var $this$animateNumberTo = textView;
        var start = startValue;
        var end = endValue;

        var newF = va.getAnimatedFraction();
        var newP = prev.element;
        // Jitter the progress step so the counter does not advance uniformly
        var nextP = newP + (newF - newP) * RandomCoreKt.getDefaultRandom().nextDoubleRange(0.8, 1.2);
        if (nextP > 1.0) nextP = 1.0;

        // The raw fraction is stored, not the jittered nextP, so the jitter of one frame does not
        // carry into the next.
        prev.element = newF;
        // For example, with start 100, end 200 and nextP 0.55, the text shows 155; the long cast
        // truncates toward zero.
        var textValue = start + (long) ((end - start) * nextP);
        $this$animateNumberTo.setText(String.valueOf(textValue));
    }
}

// Small working replacement for the ExpandableLayout library (not served on Maven Central); see README.
// A layout whose height follows an expansion fraction from 0 (collapsed, gone) to 1 (expanded),
// animated with the given interpolator, telling a listener each step and its state.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    private static final int DURATION = 300;

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public static final class State {
        public static final int COLLAPSED = 0;
        public static final int COLLAPSING = 1;
        public static final int EXPANDING = 2;
        public static final int EXPANDED = 3;
    }

    private float expansion;
    /**
     * Linear by default here; the library's default is fast-out-slow-in.
     */
    private Interpolator interpolator = new LinearInterpolator();
    private OnExpansionUpdateListener listener;
    private ValueAnimator animator;

    /**
     * The library reads el_expanded and el_duration from the attributes; here they are ignored, so
     * the layout always starts collapsed and gone and animates for 300 ms.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void collapse() {
        setExpanded(false, true);
    }

    public void setExpanded(final boolean expand, boolean animate) {
        final float target = expand ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        if (!animate || target == expansion) {
            setExpansion(target, expand ? State.EXPANDED : State.COLLAPSED);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setInterpolator(interpolator);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() >= 1f) {
                    setExpansion(target, expand ? State.EXPANDED : State.COLLAPSED);
                } else {
                    setExpansion((float) animation.getAnimatedValue(), expand ? State.EXPANDING : State.COLLAPSING);
                }
            }
        });
        animator.start();
    }

    private void setExpansion(float value, int state) {
        expansion = value;
        setVisibility(state == State.COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(value, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}

/*
 * Animates a view's layout height from its current height to a target over a given duration with a
 * decelerating curve. On every frame it writes the animated value into LayoutParams.height and
 * requests layout.
 */
package it.misario.android.europamapp.utilities;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtilities {

	public static void expandView(final View v, int duration, int targetHeight) {
	    int prevHeight  = v.getHeight();
	    // Made visible before animating so the view can be drawn while it grows; collapseView
	    // leaves visibility alone, so a view collapsed to 0 stays VISIBLE.
	    v.setVisibility(View.VISIBLE);
	    ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
	    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            // Needs the view to already have LayoutParams; otherwise getLayoutParams() returns
	            // null here.
	            v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
	            v.requestLayout();
	        }
	    });
	    valueAnimator.setInterpolator(new DecelerateInterpolator());
	    valueAnimator.setDuration(duration);
	    valueAnimator.start();
	}
	
	public static void collapseView(final View v, int duration, int targetHeight) {
	    // getHeight() is 0 for a view not yet laid out, so the animation then starts from 0.
	    int prevHeight  = v.getHeight();
	    ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
	    valueAnimator.setInterpolator(new DecelerateInterpolator());
	    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
	            v.requestLayout();
	        }
	    });
	    valueAnimator.setInterpolator(new DecelerateInterpolator());
	    valueAnimator.setDuration(duration);
	    valueAnimator.start();
	}
	
}

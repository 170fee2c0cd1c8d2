/*
 * Wraps another BaseAdapter with ListViewAnimations' AnimationAdapter and supplies the appearance
 * animation for each row view. A row fades from 0.6 to full opacity, but only when the list has
 * more than five items.
 */
package org.melvotro.ui.adapter.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ListAnimationAdapter extends AnimationAdapter {
    private static final long DEFAULT_ANIMATION_DELAY_MILLIS = 200;
    private static final long DEFAULT_ANIMATION_DURATION_MILLIS = 200;

    public ListAnimationAdapter(BaseAdapter delegate) {
        super(delegate);
    }

    @NonNull
    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        // With six items rows fade in; with five or fewer an empty array is returned, so rows
        // appear with no animation.
        if (getCount() > 5) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha", 0.6f, 1f);
            // The fade from 0.6 to full opacity lasts 200 ms.
            anim1.setDuration(DEFAULT_ANIMATION_DURATION_MILLIS);
            return new Animator[]{anim1};
        } else {
            return new Animator[]{};
        }
    }
}

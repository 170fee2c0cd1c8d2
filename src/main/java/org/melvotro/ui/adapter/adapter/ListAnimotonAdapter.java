package org.melvotro.ui.adapter.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Adds an appear animation to each row of the wrapped adapter, and only when the list has more
 * than five items.
 */
public class ListAnimotonAdapter extends AnimationAdapter {
    private static final long DEFAULTANIMATIONDELAYMILLIS = 200;
    private static final long DEFAULTANIMATIONDURATIONMILLIS = 200;

    public ListAnimotonAdapter(BaseAdapter delegate) {
        super(delegate);
    }

    @NonNull
    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        // With five or fewer items an empty array is returned, so rows appear without animation.
        if (getCount() > 5) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha", 0.6f, 1f);
            // The fade from 0.6 to full opacity lasts 200 ms, taken from the delay constant.
            anim1.setDuration(ListAnimotonAdapter.getDEFAULTANIMATIONDELAYMILLIS());
            return new Animator[]{anim1};
        } else {
            return new Animator[]{};
        }
    }

    public static long getDEFAULTANIMATIONDELAYMILLIS() {
        return DEFAULTANIMATIONDELAYMILLIS;
    }
}

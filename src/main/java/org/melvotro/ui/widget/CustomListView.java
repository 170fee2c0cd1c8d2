/*
 * ListView that infers soft-keyboard visibility from its own height. Whenever its size changes, it
 * compares the new height with half the screen height captured at construction and tells an
 * optional OnKeyboardListener to show or hide. The two scroll-listener overrides only delegate to
 * ListView.
 */
package org.melvotro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import io.ganguo.library.util.AndroidUtils;

public class CustomListView extends ListView {

    public void setOnKeyboardListener(OnKeyboardListener onKeyboardListener) {
        this.onKeyboardListener = onKeyboardListener;
    }

    public interface OnKeyboardListener {
        void showKeyboard();
        void hideKeyboard();
    }

    private OnKeyboardListener onKeyboardListener;
    private int screenHeight;

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenHeight = AndroidUtils.getScreenHeight(context);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        // For example, on a 1920-pixel screen the threshold is 960, so a new height of 800 calls
        // showKeyboard and 1200 calls hideKeyboard. The callback fires on every size change, not
        // only when the state flips.
        if (h < (screenHeight / 2)) {
            if (onKeyboardListener != null)
                onKeyboardListener.showKeyboard();
        } else {
            if (onKeyboardListener != null)
                onKeyboardListener.hideKeyboard();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    @Override
    public void setOnScrollChangeListener(View.OnScrollChangeListener l) {
        super.setOnScrollChangeListener(l);
    }

}

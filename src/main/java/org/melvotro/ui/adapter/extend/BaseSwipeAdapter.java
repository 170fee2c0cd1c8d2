package org.melvotro.ui.adapter.extend;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A list adapter whose rows open a delete button with a horizontal swipe. Each row holds a swipe
 * layout (getSwipeLayoutResourceId) with two children: the bottom layer with the delete button
 * (child 0, at the right) and the row content on top of it (child 1). A swipe to the left moves
 * the content left by the width of the bottom layer, a swipe to the right or closeItem moves it
 * back. Taps still reach the row's clickable views.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

  /**
   * Positions whose row is open.
   */
  private final Set<Integer> openItems = new HashSet<>();
  /**
   * The swipe of each row view made so far.
   */
  private final Map<View, SwipeTouch> swipes = new HashMap<>();

  public abstract ViewHolderDelete getViewHolder(View convertView);

  public abstract int getSwipeLayoutResourceId(int position);

  public abstract View generateView(int position, ViewGroup parent);

  /**
   * A row is made when there is none to reuse, or when its holder's flag says it must be made
   * again (a row collapsed by a delete); the holder is kept as the row's tag and refreshed on
   * every bind.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    if (row == null || ((ViewHolderDelete) row.getTag()).isNeedInflate()) {
      if (row != null) {
        swipes.remove(row);
      }
      row = generateView(position, parent);
      row.setTag(getViewHolder(row));
      ViewGroup swipeLayout = (ViewGroup) row.findViewById(getSwipeLayoutResourceId(position));
      swipes.put(row, new SwipeTouch(swipeLayout));
    }
    swipes.get(row).bind(position);
    ((ViewHolderDelete) row.getTag()).refreshData(position);
    return row;
  }

  /**
   * Closes the row of that position, hiding its delete button.
   */
  public void closeItem(int position) {
    openItems.remove(position);
    for (SwipeTouch swipe : swipes.values()) {
      if (swipe.position == position) {
        swipe.show(false);
      }
    }
  }

  /**
   * Follows a horizontal drag on one row. It listens on the swipe layout and on every clickable
   * view of the row content, since a clickable view keeps the touches that start on it.
   */
  private class SwipeTouch implements View.OnTouchListener {
    private final View swipeLayout;
    private final View bottom;
    private final View surface;
    private final int touchSlop;
    private int position;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean swiping;

    SwipeTouch(ViewGroup swipeLayout) {
      this.swipeLayout = swipeLayout;
      bottom = swipeLayout.getChildAt(0);
      surface = swipeLayout.getChildAt(1);
      touchSlop = ViewConfiguration.get(swipeLayout.getContext()).getScaledTouchSlop();
      swipeLayout.setOnTouchListener(this);
      listenOnClickables(surface);
    }

    private void listenOnClickables(View view) {
      if (view.isClickable()) {
        view.setOnTouchListener(this);
      }
      if (view instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
          listenOnClickables(group.getChildAt(i));
        }
      }
    }

    void bind(int position) {
      this.position = position;
      swiping = false;
      surface.setTranslationX(openItems.contains(position) ? -bottom.getWidth() : 0);
    }

    void show(boolean open) {
      if (open) {
        openItems.add(position);
      } else {
        openItems.remove(position);
      }
      surface.setTranslationX(open ? -bottom.getWidth() : 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // The swipe layout takes the gesture itself when no clickable view did, so it keeps
      // receiving it.
      boolean own = v == swipeLayout;
      float dx = event.getRawX() - downX;
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          downX = event.getRawX();
          downY = event.getRawY();
          startTranslation = surface.getTranslationX();
          swiping = false;
          return own;
        case MotionEvent.ACTION_MOVE:
          if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
            swiping = true;
            // The list must not take the gesture over, and the touched view must not click.
            ViewParent parent = swipeLayout.getParent();
            if (parent != null) {
              parent.requestDisallowInterceptTouchEvent(true);
            }
            if (!own) {
              MotionEvent cancel = MotionEvent.obtain(event);
              cancel.setAction(MotionEvent.ACTION_CANCEL);
              v.onTouchEvent(cancel);
              cancel.recycle();
            }
          }
          if (swiping) {
            surface.setTranslationX(Math.max(-bottom.getWidth(), Math.min(0, startTranslation + dx)));
            return true;
          }
          return own;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (swiping) {
            swiping = false;
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
              show(dx < 0);
            } else {
              show(openItems.contains(position));
            }
            return true;
          }
          return own;
        default:
          return own;
      }
    }
  }
}

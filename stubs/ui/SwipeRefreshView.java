// Stand-in for the pull-to-refresh and load-more container ui.SwipeRefreshView, an outside
// library that is not served. Written from its callers. It wraps one list view, its child in the
// layout (<ui.SwipeRefreshView ...><ListView .../></ui.SwipeRefreshView>), and owns that list's
// OnScrollListener. A downward drag that starts with the list at its top and is released at least
// 64dp lower shows the spinner and calls OnRefreshListener.onRefresh. A user scroll (touch or
// fling, not a layout pass) that starts at the end of the list or brings its last row on screen,
// or a drag up with the list at its end, calls onLoadMore. Neither is called again until
// setRefreshing(false) or onRefreshComplete. A user scroll calls OnSwipeScrollListener.onScroll.
package ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class SwipeRefreshView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnSwipeScrollListener {
        void onScroll();
    }

    private static final int PULL_DISTANCE_DP = 64;
    private static final int SPINNER_SIZE_DP = 36;
    private static final int SPINNER_MARGIN_DP = 8;

    private final ProgressBar spinner;
    private final int touchSlop;
    private final int pullDistance;
    private AbsListView list;
    private OnRefreshListener onRefreshListener;
    private OnSwipeScrollListener onSwipeScrollListener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Set when this view has called onRefresh or onLoadMore; cleared by setRefreshing(false) or
     * onRefreshComplete. While set, neither is called again.
     */
    private boolean loading;
    /** Whether the last row was on screen at the previous onScroll. */
    private boolean wasAtEnd;
    private float downY;
    private boolean pulling;
    private boolean draggedUp;

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (PULL_DISTANCE_DP * density);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        int size = (int) (SPINNER_SIZE_DP * density);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (int) (SPINNER_MARGIN_DP * density);
        spinner.setLayoutParams(params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                list = (AbsListView) getChildAt(i);
            }
        }
        list.setOnScrollListener(scrollListener);
        // Added last so that it draws over the list.
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnSwipeScrollListener(OnSwipeScrollListener listener) {
        onSwipeScrollListener = listener;
    }

    /** Tints the spinner with the first colour. */
    public void setColorSchemeColors(int... colors) {
        if (colors.length > 0) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }

    /** Shows or hides the spinner; false also ends a refresh or load-more started here. */
    public void setRefreshing(boolean refreshing) {
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (!refreshing) {
            loading = false;
        }
    }

    /** Ends the refresh or load-more: hides the spinner and lets the next one start. */
    public void onRefreshComplete() {
        setRefreshing(false);
    }

    /** Scrolls the list back to its first row. */
    public void setSelectionFromTop() {
        list.setSelectionFromTop(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (pulling && ev.getY() - downY >= pullDistance) {
                refresh();
            }
            pulling = false;
        }
        return true;
    }

    /**
     * A drag starts pulling once it moves down past the touch slop with the list at its top. A
     * drag up past the touch slop with the list already at its end (a list shorter than the view,
     * or a drag that starts where the list has no row) asks for more.
     */
    private void trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                draggedUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !loading && ev.getY() - downY > touchSlop && !list.canScrollList(-1)) {
                    pulling = true;
                }
                if (!draggedUp && downY - ev.getY() > touchSlop) {
                    draggedUp = true;
                    if (!list.canScrollList(1)) {
                        loadMoreAtEnd();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
    }

    private void refresh() {
        if (onRefreshListener == null) {
            return;
        }
        loading = true;
        setRefreshing(true);
        onRefreshListener.onRefresh();
    }

    /** Whether the last row is on screen and the list holds any rows besides headers and footers. */
    private boolean isAtEnd() {
        int rows = list.getCount();
        if (list instanceof ListView) {
            ListView listView = (ListView) list;
            rows -= listView.getHeaderViewsCount() + listView.getFooterViewsCount();
        }
        return rows > 0 && list.getLastVisiblePosition() >= list.getCount() - 1;
    }

    private void loadMoreAtEnd() {
        if (!loading && onRefreshListener != null && isAtEnd()) {
            loading = true;
            onRefreshListener.onLoadMore();
        }
    }

    private void swipeScroll() {
        if (onSwipeScrollListener != null) {
            onSwipeScrollListener.onScroll();
        }
    }

    /**
     * Only scrolls by the user (touch or fling) count: the list also reports onScroll on every
     * layout pass, with its scroll state idle. A scroll asks for more when it starts at the end of
     * the list or brings the last row on screen.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            scrollState = state;
            if (state != SCROLL_STATE_IDLE) {
                swipeScroll();
                loadMoreAtEnd();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            boolean atEnd = isAtEnd();
            if (scrollState != SCROLL_STATE_IDLE) {
                swipeScroll();
                if (atEnd && !wasAtEnd) {
                    loadMoreAtEnd();
                }
            }
            wasAtEnd = atEnd;
        }
    };
}

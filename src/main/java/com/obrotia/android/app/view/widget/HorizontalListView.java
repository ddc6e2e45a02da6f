/*
 * A horizontally scrolling adapter view driven by layout passes. The gesture detector adds drag
 * distance to pendingScroll or starts the scroller on a fling, then asks for layout. Each onLayout
 * shifts the existing children by that distance, drops rows that left the view, adds rows on both
 * sides and pushes the content back if it runs past either end. While a fling lasts, flingStep
 * requests another layout each frame. firstPosition, pendingScroll and the per-type recycledViews
 * pool are shared by touch handling, measuring and layout.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * A list that lays its adapter's rows out side by side and scrolls horizontally. Only the rows in
 * view exist as children; rows leaving the view are recycled per view type. A tap on a row goes to
 * the OnItemClickListener, with the row's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Adapter position of the leftmost child. */
    private int firstPosition;
    /** Scroll distance waiting for the next layout pass; positive moves the content left. */
    private int pendingScroll;
    /**
     * Scroller x already turned into scroll distance. onFling resets it to 0 because each fling
     * starts at 0, and onLayout adds only the change: currX going from 40 to 70 scrolls 30 pixels.
     */
    private int lastFlingX;
    /**
     * Set by setAdapter and the data observer so that the next onLayout rebuilds every row. While
     * it is set, removeAllRows does not recycle the old rows, because their positions may now have
     * other view types.
     */
    private boolean dataChanged;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Keyed by adapter view type; obtainView takes a view of the same type to pass to getView as
     * convertView.
     */
    private final SparseArray<ArrayDeque<View>> recycledViews = new SparseArray<ArrayDeque<View>>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set restarts the rebuild from the first row.
            dataChanged = true;
            firstPosition = 0;
            requestLayout();
            invalidate();
        }
    };

    /**
     * Runs one fling frame: the layout it requests advances the scroller, and onLayout posts this
     * again until the scroller finishes.
     */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling. Returning true lets the detector see the rest of
                // the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps a parent from taking over the drag once it scrolls this list.
                getParent().requestDisallowInterceptTouchEvent(true);
                pendingScroll += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingX = 0;
                // The fling starts at 0 with negated velocity, so currX grows in the same
                // direction as pendingScroll. It has no bounds; fill stops it at the ends.
                scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Children sit in adapter order, so child i shows position firstPosition +
                        // i.
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        firstPosition = 0;
        pendingScroll = 0;
        dataChanged = true;
        // Pooled views belong to the old adapter's types, so they are dropped.
        recycledViews.clear();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Rows may handle their own taps; the gesture detector still sees every event, so drags
        // scroll the list wherever they start.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height, the list is as tall as its first row.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
                && adapter.getCount() > 0) {
            // The first row is measured with unbounded height and then returned to the pool, so
            // layout can reuse it.
            View child = obtainView(0);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycle(0, child);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }

        int count = adapter.getCount();
        // Taken before any rebuild so the rebuilt rows start where the old first row was.
        int leftEdge = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        if (dataChanged || changed) {
            // Rebuild the rows from the same first position, keeping its offset.
            removeAllRows();
            dataChanged = false;
            // When the data shrank below the first position, layout restarts at the last row at
            // edge 0. For example, count 3 and firstPosition 7 give firstPosition 2.
            if (firstPosition >= count) {
                firstPosition = Math.max(0, count - 1);
                leftEdge = 0;
            }
        }

        // While a fling runs, the distance moved since the last frame joins any drag distance.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            pendingScroll += x - lastFlingX;
            lastFlingX = x;
        }

        int dx = pendingScroll;
        pendingScroll = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(-dx);
        }
        // leftEdge moves with the children; fill uses it when no child is left, as after a
        // rebuild.
        leftEdge -= dx;

        fill(leftEdge, count);

        if (!scroller.isFinished()) {
            post(flingStep);
        }
    }

    private void fill(int leftEdge, int count) {
        // Right edge of the content area, inside the padding.
        int width = getWidth() - getPaddingRight();

        // Drop rows that left the view on either side
        while (getChildCount() > 0 && getChildAt(0).getRight() <= getPaddingLeft()) {
            View child = getChildAt(0);
            // Remembers where the removed row ended, so rows start there if every child scrolled
            // out.
            leftEdge = child.getRight();
            removeViewInLayout(child);
            recycle(firstPosition, child);
            firstPosition++;
        }
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= width) {
            View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            // After removal, firstPosition + getChildCount() is the position the removed last
            // child had.
            recycle(firstPosition + getChildCount(), child);
        }

        // Add rows on the right, then on the left
        int nextLeft = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : leftEdge;
        int position = firstPosition + getChildCount();
        while (nextLeft < width && position < count) {
            // Index -1 appends the row on the right.
            nextLeft += addRow(position, -1, nextLeft, true);
            position++;
        }
        int nextRight = getChildCount() > 0 ? getChildAt(0).getLeft() : leftEdge;
        while (nextRight > getPaddingLeft() && firstPosition > 0) {
            firstPosition--;
            // Index 0 puts the row before the others; edge is its right side.
            nextRight -= addRow(firstPosition, 0, nextRight, false);
        }

        if (getChildCount() == 0) {
            return;
        }

        // Keep the content inside the ends: no gap before the first row or after the last one
        int shift = 0;
        int firstLeft = getChildAt(0).getLeft();
        int lastRight = getChildAt(getChildCount() - 1).getRight();
        // Example with no padding and a width of 1000: if the last row ends at 900, the shift is
        // +100. If firstPosition is 0 and the first row starts at 0, the min makes it 0, so
        // content shorter than the view stays at the left.
        if (firstPosition == 0 && firstLeft > getPaddingLeft()) {
            shift = getPaddingLeft() - firstLeft;
        } else if (firstPosition + getChildCount() == count && lastRight < width) {
            shift = width - lastRight;
            if (firstPosition == 0) {
                shift = Math.min(shift, getPaddingLeft() - firstLeft);
            }
        }
        if (shift != 0) {
            // Reaching either end ends the fling.
            scroller.forceFinished(true);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(shift);
            }
            // Moving rows right opens space on the left, so the refill adds earlier rows there.
            if (shift > 0) {
                fill(getChildAt(0).getLeft(), count);
            }
        }
    }

    /**
     * Adds the row for position at index, with its left (or right, when atLeft is false) edge at
     * edge, and returns its width.
     */
    private int addRow(int position, int index, int edge, boolean atLeft) {
        View child = obtainView(position);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Rows without params are as wide as their content and fill the height.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Passing true keeps this add, made during layout, from requesting another layout.
        addViewInLayout(child, index, params, true);
        // The row height is the content height unless its params fix a height.
        measureChild(child, MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY));
        int childWidth = child.getMeasuredWidth();
        int childLeft = atLeft ? edge : edge - childWidth;
        child.layout(childLeft, getPaddingTop(), childLeft + childWidth, getPaddingTop() + child.getMeasuredHeight());
        return childWidth;
    }

    private void measureChild(View child, int heightSpec) {
        LayoutParams params = child.getLayoutParams();
        // A positive fixed width is used exactly. Otherwise the row is measured unbounded and
        // takes its natural width.
        int widthSpec = (params != null && params.width > 0)
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        child.measure(widthSpec, heightSpec);
    }

    private View obtainView(int position) {
        ArrayDeque<View> queue = recycledViews.get(adapter.getItemViewType(position));
        View convertView = queue != null ? queue.poll() : null;
        return adapter.getView(position, convertView, this);
    }

    private void recycle(int position, View view) {
        int type = adapter.getItemViewType(position);
        // Rows of a negative view type are not pooled and are never reused.
        if (type < 0) {
            return;
        }
        ArrayDeque<View> queue = recycledViews.get(type);
        if (queue == null) {
            queue = new ArrayDeque<View>();
            recycledViews.put(type, queue);
        }
        queue.offer(view);
    }

    private void removeAllRows() {
        int count = adapter.getCount();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removeViewInLayout(child);
            int position = firstPosition + i;
            // Rows are only pooled when their position still exists and the data did not change,
            // so a view is not reused for a type it may no longer have.
            if (!dataChanged && position < count) {
                recycle(position, child);
            }
        }
    }
}

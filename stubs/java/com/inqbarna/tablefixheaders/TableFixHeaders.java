/*
 * Stand-in for com.inqbarna.tablefixheaders.TableFixHeaders (TableFixHeaders library, not served by
 * any registry): a table whose header row and header column stay fixed while its body scrolls in both
 * directions. Cells come from a BaseTableAdapter; only the cells in view are laid out, and views that
 * leave the view are handed back to the adapter as convertView for cells of the same type.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableFixHeaders extends ViewGroup {
    private BaseTableAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }
    };

    // widths of columns -1..n-1 and heights of rows -1..n-1 (index + 1)
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int scrollX, scrollY;
    // cells on screen, by "row/column"
    private final Map<Long, View> shown = new HashMap<>();
    private final SparseArray<List<View>> recycled = new SparseArray<>();
    // view type of each cell view made, for its reuse
    private final Map<View, Integer> types = new IdentityHashMap<>();
    private boolean needsRebuild = true;

    private final int touchSlop;
    private float downX, downY, lastX, lastY;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(true);
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        scrollX = 0;
        scrollY = 0;
        removeAllViewsInLayout();
        shown.clear();
        recycled.clear();
        types.clear();
        reset();
    }

    private void reset() {
        needsRebuild = true;
        requestLayout();
        invalidate();
    }

    private static long key(int row, int column) {
        return ((long) row << 32) ^ (column & 0xffffffffL);
    }

    private void measureSizes() {
        int cols = adapter == null ? 0 : adapter.getColumnCount();
        int rows = adapter == null ? 0 : adapter.getRowCount();
        widths = new int[Math.max(cols, 0) + 1];
        heights = new int[Math.max(rows, 0) + 1];
        // without an adapter (a grid shown before its first load) the table is empty
        if (adapter == null) return;
        for (int c = -1; c < cols; c++) widths[c + 1] = Math.max(0, adapter.getWidth(c));
        for (int r = -1; r < rows; r++) heights[r + 1] = Math.max(0, adapter.getHeight(r));
    }

    private static int sum(int[] a, int from) {
        int s = 0;
        for (int i = from; i < a.length; i++) s += a[i];
        return s;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (needsRebuild) measureSizes();
        int w = sum(widths, 0);
        int h = sum(heights, 0);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    /** How far the body can scroll along columns (widths) or rows (heights) shown in extent pixels. */
    private static int maxScroll(int[] sizes, int extent) {
        return Math.max(0, sum(sizes, 1) - (extent - (sizes.length > 0 ? sizes[0] : 0)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (needsRebuild) {
            measureSizes();
            // a changed data set may have another shape: every shown cell goes back to the pool
            for (Iterator<Map.Entry<Long, View>> it = shown.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, View> e = it.next();
                recycle(e.getValue());
                it.remove();
            }
            needsRebuild = false;
        }
        scrollX = Math.max(0, Math.min(scrollX, maxScroll(widths, getWidth())));
        scrollY = Math.max(0, Math.min(scrollY, maxScroll(heights, getHeight())));
        layoutCells();
    }

    private void recycle(View v) {
        Integer type = types.get(v);
        int t = type != null ? type : 0;
        List<View> pool = recycled.get(t);
        if (pool == null) {
            pool = new ArrayList<>();
            recycled.put(t, pool);
        }
        pool.add(v);
    }

    private View obtain(int row, int column, Map<Long, View> old) {
        View v = old.remove(key(row, column));
        int type = adapter.getItemViewType(row, column);
        View convert = v;
        if (convert == null) {
            List<View> pool = recycled.get(type);
            if (pool != null && !pool.isEmpty()) convert = pool.remove(pool.size() - 1);
        }
        View view = adapter.getView(row, column, convert, this);
        types.put(view, type);
        return view;
    }

    private void place(View v, int left, int top, int w, int h) {
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        v.layout(left, top, left + w, top + h);
    }

    /**
     * The body columns (widths) or rows (heights) in view, scrolled by scroll in extent pixels:
     * {index, offset} of each that has a size and shows past the header.
     */
    private static List<int[]> inView(int[] sizes, int scroll, int extent) {
        List<int[]> out = new ArrayList<>();
        int head = sizes[0];
        int at = head - scroll;
        for (int i = 0; i < sizes.length - 1; i++) {
            int size = sizes[i + 1];
            if (at + size > head && at < extent && size > 0) out.add(new int[]{i, at});
            at += size;
        }
        return out;
    }

    private void layoutCells() {
        Map<Long, View> old = new HashMap<>(shown);
        Map<View, int[]> bounds = new HashMap<>();
        shown.clear();
        // cells in view: {row, column, left, top, width, height}
        List<int[]> cells = new ArrayList<>();
        if (adapter != null) {
            int headW = widths[0], headH = heights[0];
            List<int[]> cols = inView(widths, scrollX, getWidth()); // {column, left}
            List<int[]> rows = inView(heights, scrollY, getHeight()); // {row, top}
            for (int[] rr : rows)
                for (int[] cc : cols)
                    cells.add(new int[]{rr[0], cc[0], cc[1], rr[1], widths[cc[0] + 1], heights[rr[0] + 1]});
            if (headW > 0)
                for (int[] rr : rows) cells.add(new int[]{rr[0], -1, 0, rr[1], headW, heights[rr[0] + 1]});
            if (headH > 0)
                for (int[] cc : cols) cells.add(new int[]{-1, cc[0], cc[1], 0, widths[cc[0] + 1], headH});
            if (headW > 0 && headH > 0) cells.add(new int[]{-1, -1, 0, 0, headW, headH});
        }
        // views of cells that left the view go to the pool first, for the cells that came in
        Set<Long> keys = new HashSet<>();
        for (int[] c : cells) keys.add(key(c[0], c[1]));
        for (Iterator<Map.Entry<Long, View>> it = old.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, View> e = it.next();
            if (!keys.contains(e.getKey())) {
                recycle(e.getValue());
                it.remove();
            }
        }
        for (int[] c : cells) {
            View v = obtain(c[0], c[1], old);
            bounds.put(v, new int[]{c[2], c[3], c[4], c[5]});
            shown.put(key(c[0], c[1]), v);
        }
        for (View v : old.values()) recycle(v);
        // children in drawing order: body, header column, header row, corner
        removeAllViewsInLayout();
        List<View> body = new ArrayList<>(), heads = new ArrayList<>();
        View corner = null;
        for (Map.Entry<Long, View> e : shown.entrySet()) {
            int row = (int) (e.getKey() >> 32);
            int col = (int) (long) e.getKey();
            if (row == -1 && col == -1) corner = e.getValue();
            else if (row == -1 || col == -1) heads.add(e.getValue());
            else body.add(e.getValue());
        }
        if (corner != null) heads.add(corner);
        body.addAll(heads);
        for (View v : body) {
            if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            addViewInLayout(v, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
            int[] b = bounds.get(v);
            place(v, b[0], b[1], b[2], b[3]);
        }
    }

    /** Scrolls the body by dx, dy pixels, within its bounds. */
    private void scrollBody(int dx, int dy) {
        int nx = Math.max(0, Math.min(scrollX + dx, maxScroll(widths, getWidth())));
        int ny = Math.max(0, Math.min(scrollY + dy, maxScroll(heights, getHeight())));
        if (nx != scrollX || ny != scrollY) {
            scrollX = nx;
            scrollY = ny;
            layoutCells();
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBody((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

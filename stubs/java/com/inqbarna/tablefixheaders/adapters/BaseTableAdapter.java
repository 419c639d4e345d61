/*
 * Stand-in for com.inqbarna.tablefixheaders.adapters.BaseTableAdapter (TableFixHeaders library, not
 * served by any registry): the adapter a TableFixHeaders asks for its cells. Row -1 is the header
 * row, column -1 the header column, (-1,-1) the corner. Only the members the app uses.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Tells the table the data changed: it lays its cells out anew. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /** The view of the cell (row, column); convertView is a view of the same type to reuse, or null. */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    /** Width in pixels of a column (-1: the header column). */
    public abstract int getWidth(int column);

    /** Height in pixels of a row (-1: the header row). */
    public abstract int getHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();
}

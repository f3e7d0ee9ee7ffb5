/*
 * Replacement for the cwac MergeAdapter (not served): shows the added views and adapters one after
 * the other. Added views are not enabled, so they never reach a list's item click.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    private final List<Object> pieces = new ArrayList<Object>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        pieces.add(view);
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
    }

    private static int size(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    /**
     * The piece that holds the position, with the position inside it in offset[0].
     */
    private Object pieceAt(int position, int[] offset) {
        for (Object piece : pieces) {
            if (position < size(piece)) {
                offset[0] = position;
                return piece;
            }
            position -= size(piece);
        }
        // A position past the end throws here, unlike the cwac adapter, whose getItem and getView
        // answer null, getItemId -1 and isEnabled false.
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += size(piece);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(local[0]) : piece;
    }

    @Override
    public long getItemId(int position) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(local[0]) : -1;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                count += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] local = new int[1];
        Object target = pieceAt(position, local);
        if (!(target instanceof ListAdapter)) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int offset = 0;
        for (Object piece : pieces) {
            if (piece == target) {
                return offset + ((ListAdapter) piece).getItemViewType(local[0]);
            }
            if (piece instanceof ListAdapter) {
                offset += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return offset;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(local[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(local[0], convertView, parent) : (View) piece;
    }
}

/*
 * List adapter that shows MatchGroups as rows. The factory creates a row or reuses convertView,
 * and each getView call sets the row's group, click, long-click and rating listeners, and layout
 * params before populating its tiles. setItems keeps the given list itself rather than a copy and
 * notifies the list view.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import match.viewmodel.MatchGroup;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsAdapter extends BaseAdapter {

    private List<MatchGroup> items = new ArrayList<>();
    private View.OnClickListener clickListener;
    private BaseMatchTile.OnRatingClickListener ratingListener;
    private View.OnLongClickListener longClickListener;
    private final MatchGroupFactory cellFactory;



    public RecommendationsAdapter(
            View.OnLongClickListener longClickListener,
            View.OnClickListener clickListener,
            BaseMatchTile.OnRatingClickListener ratingListener,
            MatchGroupFactory cellFactory) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.ratingListener = ratingListener;
        this.cellFactory = cellFactory;
    }

    @Override
    public MatchGroup getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<MatchGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When reusing a row, the factory may return convertView, so everything below is set again
        // to replace the previous group's data and listeners.
        MatchGroupRow row = cellFactory.obtainGroupView(parent.getContext(), convertView);
        row.setGroup(items.get(position));
        row.setItemLongClick(longClickListener);
        row.setItemClick(clickListener);
        row.setOnRatingClickListener(ratingListener);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // Runs after the group and listeners are set, so the new tiles get this row's data and
        // handlers.
        row.populateTiles();
        row.setTag(row.hashCode());
        return row;
    }
}

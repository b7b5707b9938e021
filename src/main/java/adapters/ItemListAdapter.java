/*
 * Shows Role items in a RecyclerView. setItems replaces the list and redraws every row, and
 * onBindViewHolder passes the Role at each position to its holder.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.viewholder.TitleViewHolder;

import app.account.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a list of Role values to TitleViewHolder holders, each inflated from
 * TitleViewHolder.LAYOUT_ID.
 */
public class ItemListAdapter extends RecyclerView.Adapter<TitleViewHolder> {

	/**
	 * Starts empty, so the count is 0 until setItems is called.
	 */
	private List<Role> items = new ArrayList<Role>();

	@Override
	public void onBindViewHolder(TitleViewHolder holder, int position) {
		holder.bind(items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TitleViewHolder(inflateItem(parent, TitleViewHolder.LAYOUT_ID));
	}

	private View inflateItem(ViewGroup container, int layoutRes) {
		// attachToRoot is false because RecyclerView attaches item views itself.
		return LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
	}

	public void setItems(List<Role> items) {
		// Keeps the caller's list by reference, so later changes to it show only after another
		// notify.
		this.items = items;
		notifyDataSetChanged();
	}

}

/*
 * Holds a row's text view, shows a TextItem's text in it and forwards clicks with the item's
 * value.
 */
package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.view.AzimovTextView;

import app.items.ItemClickHandler;
import app.items.TextItem;

import app.res2.ResourceIds;

public class ListItemViewHolder extends RecyclerView.ViewHolder {
    private AzimovTextView textView;

    public ListItemViewHolder(View itemView) {
        super(itemView);
        // The view is looked up once per holder and reused on every bind.
        this.textView = (AzimovTextView) itemView.findViewById(ResourceIds.list_item_text);
    }

    public void bind(TextItem item, ItemClickHandler listener) {
        textView.setText(item.getText());
        // Each bind installs a new listener that replaces the previous one, so a recycled row
        // reports its current item.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(item.getValue());
            }
        });
    }
}

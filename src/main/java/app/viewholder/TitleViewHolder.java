package app.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.Role;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

/**
 * shows the title view holder which has a title view in it
 */
public class TitleViewHolder extends RecyclerView.ViewHolder {

    // id
    public static final int LAYOUT_ID = LayoutRes.titleItem;

    // title view
    private final TextView titleView;

    /**
     * constructor
     *
     * @param container the container
     */
    public TitleViewHolder(View container) {
        // The container layout must hold a TextView with the title id.
        super(container);

        // title
        this.titleView = container.findViewById(ResourceIds.title);
    }

    // BIND ----------------------------------------------------------
    /**
     * bind title view
     */
    public void bind(Role role) {
        this.titleView.setText(role.getName());
    }
}

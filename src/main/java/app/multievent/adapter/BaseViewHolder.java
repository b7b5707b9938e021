/*
 * Common holder type, so ResultsAdapter can handle text rows and event rows alike.
 */
package app.multievent.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class BaseViewHolder extends RecyclerView.ViewHolder {
    BaseViewHolder(View itemView) {
        super(itemView);
    }
}

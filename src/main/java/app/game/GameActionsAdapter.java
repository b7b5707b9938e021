/*
 * Feeds a RecyclerView with game actions. Each cell shows an icon, the label and, when present,
 * the description, and clicks go to one listener. An optional footer adds one invisible extra item
 * after the last action. Text colors are resolved from the theme once per adapter and shared by
 * every view holder.
 */
package app.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.ColorRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.AppUtil;
import app.util.ImageLoader;
import app.util.ViewUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

import java.util.ArrayList;

public class GameActionsAdapter extends RecyclerView.Adapter<GameActionsAdapter.ActionViewHolder> {

    /**
     * Held by reference; setActions swaps in a new list.
     */
    private ArrayList<GameAction> actions;
    private ActionClickListener listener;
    private boolean showFooter = false;
    /**
     * Resolved once from the app context when the adapter is built, so binding does not look
     * colors up for each cell.
     */
    private final ActionColors colors = new ActionColors(Controller.getAppContext());

    public GameActionsAdapter(ArrayList<GameAction> actions) {
        this.actions = actions;
    }

    /**
     * With no listener set, clicks are dropped.
     */
    private void dispatchClick(GameAction action, View view) {
        if (listener != null) {
            listener.onActionClick(action);
        }
    }

    public Object getItem(int position) {
        if (isFooter(position)) {
            // The footer has no action behind it, so a fresh empty GameAction stands in for it.
            return new GameAction();
        }
        return actions.get(position);
    }

    // when shown, the footer is an extra item after the last action
    public boolean isFooter(int position) {
        // With three actions and the footer on, the count is 4 and only position 3 is the footer.
        return showFooter && position == getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        if (isFooter(position)) {
            // The footer only takes up space: it shows no content and gets no click listener.
            holder.root.setVisibility(View.INVISIBLE);
            return;
        }
        GameAction action = (GameAction) getItem(position);
        holder.bind(action);
        // Reset to visible because a holder last used for the footer may be reused for an action.
        holder.root.setVisibility(View.VISIBLE);
        // The lambda captures the action bound at this position, and that is the action reported
        // on click.
        holder.root.setOnClickListener(view -> dispatchClick(action, view));
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.gameActionItem, parent, false);
        return new ActionViewHolder(itemView, colors);
    }

    public void setActions(ArrayList<GameAction> actions) {
        this.actions = actions;
        // Redraws the whole list, since nothing compares the old and new lists.
        notifyDataSetChanged();
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        this.listener = listener;
    }

    public void setShowFooter(boolean showFooter) {
        // Only sets the flag; the item count and binding reflect it at the next redraw of the
        // list.
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        return showFooter ? actions.size() + 1 : actions.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode as its id. For the footer, that is the hashCode of a new
        // GameAction built on each call.
        return getItem(position).hashCode();
    }

    public interface ActionClickListener {

        void onActionClick(GameAction detail);
    }

    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitleView;
        public TextView nameView;
        public View root;
        public ImageView iconView;

        public ActionViewHolder(View v, ActionColors colors) {
            super(v);
            root = v;
            subtitleView = v.findViewById(ResourceIds.actionSubtitle);
            nameView = v.findViewById(ResourceIds.actionName);
            iconView = v.findViewById(ResourceIds.actionIcon);

            // Colors are set once per holder because they are the same for every item.
            nameView.setTextColor(colors.nameColor);
            subtitleView.setTextColor(colors.subtitleColor);
            subtitleView.setBackgroundColor(colors.backgroundColor);
        }

        private void bind(GameAction action) {
            ImageLoader.ImageRequest.load(iconView, action.getPictureUrl())
                    .placeholder(ViewUtil.PlaceholderType.GENERIC)
                    .start();
            nameView.setText(action.getLabel());

            // The subtitle is the action's description. With no text it is hidden, so the cell has
            // no empty band.
            String subtitle = action.getDesc();

            if (AppUtil.hasText(subtitle)) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    private static class ActionColors {

        final int nameColor;
        final int subtitleColor;
        final int backgroundColor;

        private ActionColors(Context context) {
            nameColor = ThemeResources.ColorBuilder.create(context)
                    .withDefaultRes(ColorRes.gameActionNameText)
                    .getColorValue();
            subtitleColor = ThemeResources.ColorBuilder.create(context)
                    .withDefaultRes(ColorRes.gameDescriptionText)
                    .getColorValue();
            backgroundColor = ThemeResources.ColorBuilder.create(context)
                    .withDefaultRes(ColorRes.gameDescriptionBackground)
                    .getColorValue();
        }
    }
}

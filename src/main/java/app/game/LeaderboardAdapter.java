/*
 * Binds LeaderboardEntry rows to list views, colouring the top three ranks and the signed-in
 * user's own row, and loads each avatar by attendee id. The entry list is held by reference and
 * swapped through setEntries; after that the caller must call notifyDataSetChanged, as
 * LeaderboardFragment does. Row views are recycled, so getView sets every visual property on every
 * call.
 */
package app.game;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.PluralRes;
import app.res2.LayoutRes;
import res.ColorIds;
import res.DrawableIds;
import app.res2.ResourceIds;
import app.sync.AttendeeApi;
import app.util.ImageLoader;
import app.util.ViewUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeResources;

import java.util.ArrayList;

/**
 * Leaderboard entry list adapter.
 *
 */
public class LeaderboardAdapter extends BaseAdapter {

    /** The leaderboard entries */
    private ArrayList<LeaderboardEntry> entries;

    /**
     * Keeps the caller's list, not a copy.
     */
    public LeaderboardAdapter(ArrayList<LeaderboardEntry> entries) {
        this.entries = entries;
    }


    public ArrayList<LeaderboardEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<LeaderboardEntry> entries) {
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // LeaderboardEntry does not override hashCode, so each id belongs to one object and
        // changes when the list is replaced.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Context context = Controller.getAppContext();

        // Inflates a new row only when no recycled view is passed in.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LayoutRes.layoutLeaderboardRow, parent, false);
        }

        LeaderboardEntry entry = (LeaderboardEntry) getItem(position);

        // entry.getId() is a primitive long, so == compares values with the signed-in user's id.
        boolean isSelf = AttendeeApi.getInstance().getUserId() == entry.getId();

        int backgroundColorResId;
        // Rank colours take precedence over the self colour, so a user ranked 2 gets the
        // second-place background. A value of 0 means no colour and selects the default row
        // drawable below.
        if (entry.getRank() == 1) {
            backgroundColorResId = ColorIds.leaderboardFirstBackground;
        } else if (entry.getRank() == 2) {
            backgroundColorResId = ColorIds.leaderboardSecondBackground;
        } else if (entry.getRank() == 3) {
            backgroundColorResId = ColorIds.leaderboardThirdBackground;
        } else if (isSelf) {
            backgroundColorResId = ColorIds.leaderboardSelfBackground;
        } else {
            backgroundColorResId = 0;
        }

        if (backgroundColorResId > 0) {
            view.setBackgroundColor(
                    ThemeResources.ColorBuilder.create(context).withDefaultRes(backgroundColorResId).getColor()
            );
        } else {
            view.setBackgroundResource(DrawableIds.leaderboardRowBackground);
        }

        // Ranks 1 to 3 are shown in bold italic. The self text colour applies only from rank 4
        // down. Example: a self row at rank 3 uses leaderboardText, and at rank 7 it uses
        // leaderboardSelfText.
        int textStyle = entry.getRank() < 4? Typeface.BOLD_ITALIC : Typeface.NORMAL;
        int textColorResId = (isSelf && entry.getRank() > 3)? ColorIds.leaderboardSelfText : ColorIds.leaderboardText;
        Integer textColor = ThemeResources.ColorBuilder.create(context).withDefaultRes(textColorResId).getColor();

        // Rank
        TextView rankTextView = view.findViewById(ResourceIds.rankText);
        rankTextView.setText("#" + entry.getRank());
        rankTextView.setTypeface(rankTextView.getTypeface(), textStyle);
        rankTextView.setTextColor(textColor);

        // Name
        TextView nameTextView = view.findViewById(ResourceIds.nameText);
        nameTextView.setText(entry.getName());
        nameTextView.setTypeface(nameTextView.getTypeface(), textStyle);
        nameTextView.setTextColor(textColor);

        // Points
        TextView pointsTextView = view.findViewById(ResourceIds.pointsText);
        // The point count both picks the plural form and fills the format argument. For example, 1
        // point selects the singular form.
        pointsTextView.setText(context.getResources().getQuantityString(PluralRes.points,
                entry.getPoints(), entry.getPoints()));
        pointsTextView.setTypeface(pointsTextView.getTypeface(), textStyle);
        pointsTextView.setTextColor(textColor);

        // Avatar
        ImageView avatarImageView = view.findViewById(ResourceIds.avatar);
        // Builds an Attendee from the entry id. With no picture, the URL is null and the attendee
        // placeholder stays in place.
        Attendee attendee = new Attendee(entry.getId());

        String pictureUrl = attendee.hasPicture() ? attendee.getPictureUrl() : null;
        ImageLoader.ImageRequest.load(avatarImageView, pictureUrl)
                .placeholder(ViewUtil.PlaceholderType.ATTENDEE)
                .show();

        return view;
    }
}

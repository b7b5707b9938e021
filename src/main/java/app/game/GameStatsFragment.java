/*
 * Shows the signed-in user's avatar, score and rank over a themed background, or an unavailable
 * label when stats may not be shown. Stats come from GameApi.fetchRank in onCreate, which returns
 * cached or empty values at once. The fragment then listens on the event bus, registered in
 * onActivityCreated and unregistered in onDestroyView. It rebinds when the rank request answers
 * with a ResultHolder or when a login event arrives.
 */
package app.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.UserProfile;
import app.account.UserProfileUtil;
import app.bus.EventBus;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.sync.AttendeeApi;
import app.sync.FeatureRestrictions;
import app.util.ImageLoader;
import com.pritelor.core.model.ProductCore;
import com.pritelor.core.user.UserManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import io.Subscribe;

public class GameStatsFragment extends Fragment {

    private GameUserStats stats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_game_stats, container, false);
    }

    private int getAttendeeBorderColor() {
        return ThemeResources.ColorBuilder.create(getActivity()).withDefaultRes(ResIdsFirst.game_stats_avatar_border).getColorValue();
    }

    private int getTextColor() {
        return ThemeResources.ColorBuilder.create(getActivity()).withDefaultRes(ResIdsFirst.game_stats_text).getColorValue();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    private void bindViews(View view) {
        bindAvatar(view);
        bindBackground(view);

        // The avatar and background are bound either way; this check decides only which of the two
        // panels is visible.
        if (shouldShowStats()) {
            bindStats(view);
        } else {
            bindNoStats(view);
        }
    }

    private void bindBackground(View view) {
        // Layouts without a separate content view get the background on the root view.
        View content = view.findViewById(ResourceIds.game_stats_content);
        if (content == null) {
            content = view;
        }
        ResourceHelper.setBackground(
                content, ThemeResources.DrawableBuilder.create(getActivity()).withResource(ResIdsFirst.game_stats_background).build());
    }

    private void bindAvatar(final View view) {
        final RoundedImageView avatar = (RoundedImageView) view.findViewById(ResourceIds.game_stats_avatar);
        // Uses the profile's phone number as the avatar key and falls back to email when the phone
        // is empty; with no profile, a null key is passed to the loader, which has the placeholder
        // set.
        UserProfile profile = UserProfileUtil.getProfile(ProductCore.getInstance().getComponent(UserManager.class));
        String email = null;
        if (profile != null) {
            email = profile.getPhone();
            if (TextUtils.isEmpty(email)) {
                email = profile.getEmail();
            }
        }
        ImageLoader.ImageRequest.load(avatar, email).placeholder(ResIdsSecond.avatar_placeholder).start();

        avatar.setBorderColor(getAttendeeBorderColor());
    }

    private void bindStats(View view) {
        view.findViewById(ResourceIds.game_stats_container).setVisibility(View.VISIBLE);
        view.findViewById(ResourceIds.game_stats_unavailable).setVisibility(View.GONE);

        int textColor = getTextColor();

        TextView labelScore = (TextView) view.findViewById(ResourceIds.game_stats_score_label);
        labelScore.setText(SemanticStrings.getActionsGameHeaderScoreHeading());
        labelScore.setTextColor(textColor);

        TextView score = (TextView) view.findViewById(ResourceIds.game_stats_score);
        score.setTextColor(textColor);
        Integer sc = stats.getScore();
        // A null or zero score shows "-", so a user who has not scored yet sees a dash rather than
        // 0.
        score.setText(sc == null || sc == 0 ? "-" : sc.toString());

        if (!AppConfig.isActionsHeaderScoreShown()) {
            labelScore.setVisibility(View.GONE);
            score.setVisibility(View.GONE);
        }

        TextView labelRank = (TextView) view.findViewById(ResourceIds.game_stats_rank_label);
        labelRank.setTextColor(textColor);

        TextView rank = (TextView) view.findViewById(ResourceIds.game_stats_rank);
        rank.setTextColor(textColor);

        Integer rn = stats.getRank();
        StringBuilder rankBuilder = new StringBuilder();
        // Builds "rank/players" with "-" for each part that is null or zero: rank 5 of 120 gives
        // "5/120", and no rank among 40 players gives "-/40". The braces below only scope the
        // players value.
        rankBuilder
                .append(rn == null || rn == 0 ? "-" : rn.toString())
                .append("/");{
                    Integer pl = stats.getPlayers();
                    rankBuilder.append(pl == null || pl == 0 ? "-" : pl.toString());
                }

        rank.setText(rankBuilder.toString());

        ImageView rankIcon = (ImageView) view.findViewById(ResourceIds.game_stats_rank_icon);
        if (rankIcon != null) {
            Drawable rankDrawable = null;
            // Ranks 1, 2 and 3 each get their own icon and ranks 4 to 10 share the top-ten icon.
            // Any other rank sets a null drawable, which clears an icon left from an earlier bind.
            if (rn != null && rn == 1) {
                rankDrawable = ThemeResources.DrawableBuilder.create(getActivity()).withResource(ResIdsSecond.rank_first).build();
            } else if (rn != null && rn == 2) {
                rankDrawable = ThemeResources.DrawableBuilder.create(getActivity()).withResource(ResIdsSecond.rank_second).build();
            } else if (rn != null && rn == 3) {
                rankDrawable = ThemeResources.DrawableBuilder.create(getActivity()).withResource(ResIdsSecond.rank_third).build();
            } else if (rn != null && rn > 0 && rn <= 10) {
                rankDrawable = ThemeResources.DrawableBuilder.create(getActivity()).withResource(ResIdsSecond.rank_top_ten).build();
            }
            rankIcon.setImageDrawable(rankDrawable);
        }

        // The rank label, value and icon are hidden together when config turns rank off; nothing
        // in this method makes them visible again, so they stay hidden on later binds.
        if (!AppConfig.isActionsHeaderRankShown()) {
            labelRank.setVisibility(View.GONE);
            rank.setVisibility(View.GONE);
            if (rankIcon != null) {
                rankIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindNoStats(View view) {
        TextView label = (TextView) view.findViewById(ResourceIds.game_stats_unavailable);
        label.setVisibility(View.VISIBLE);
        view.findViewById(ResourceIds.game_stats_container).setVisibility(View.GONE);

        label.setTextColor(getTextColor());
        // The label's gravity comes from a theme integer, so its alignment can differ per theme.
        label.setGravity(ThemeResources.getThemeInt(IntResIds.game_stats_unavailable_gravity));
    }

    /**
     * Uses the same gate as GameApi's connections check and also requires a sync token; without a
     * token the unavailable label is shown.
     */
    private boolean shouldShowStats() {
        return AppConfig.isActionsEnabled() && isLoggedIn() && FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.action_connections);
    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().hasSyncToken();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bus events reach this fragment only between onActivityCreated and onDestroyView.
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stats = GameApi.getInstance().fetchRank();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        View view = getView();
        // A login can change which panel is shown, so the whole view is rebound with freshly
        // fetched stats.
        stats = GameApi.getInstance().fetchRank();

        bindViews(view);
    }

    @Subscribe
    public void onGameUserGlobalStatsChanged(ResultHolder event) {
        // The stats are kept even when there is no view, so the next bindViews uses them.
        stats = event.getResult();
        View view = getView();
        if (view != null) {
            // Binds only the stats part; bindStats and bindNoStats each switch the containers
            // themselves.
            if (shouldShowStats()) {
                bindStats(view);
            } else {
                bindNoStats(view);
            }
        }
    }
}

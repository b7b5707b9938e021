/*
 * Shows the game stats panel above a WebView that renders the configured action rules as HTML.
 * Links that start with a bare "///" are rewritten to the app's own scheme so they open inside the
 * app.
 */
package app.game;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.config.SemanticStrings;
import app.screens2.BaseNavFragment2;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

public class GameRulesFragment extends BaseNavFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.layoutGameRules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Controller.getAppContext();

        // Enable stats
        GameStatsFragment statsFragment = new GameStatsFragment();
        // Uses replace rather than add, so a recreated view holds only one stats fragment in the
        // container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.fragmentContainer, statsFragment)
                .commit();

        String gameActions = SemanticStrings.getActionsRules();
        // When no rules are configured, the WebView stays empty.
        if (gameActions != null) {
            // Replace the scheme placeholder with our actual scheme that is deeplinked
            gameActions = gameActions.replaceAll("\"\\/\\/\\/", "\"" + getString(StringRes.appScheme) + ":///");

            // Base64 lets loadData take the HTML as it is; otherwise characters such as # or %
            // would be read as URL syntax.
            String encodedBody = Base64.encodeToString(gameActions.getBytes(), Base64.NO_PADDING);

            WebView webViewComponent = view.findViewById(ResourceIds.webView);

            webViewComponent.loadData(encodedBody, "text/html", "base64");
            webViewComponent.setBackgroundColor(
                    ThemeResources.getColor(Controller.getAppContext(), "game_rules_bgColor", true)
            );
        }
    }
}

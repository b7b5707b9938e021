/*
 * Builds the game intro screen from a JSON config: one inflated row per instruction, each with an
 * optional icon and text, followed by a login button whose label also comes from the config. Rows
 * are added in array order to a vertical container, and the first row gets a larger top gap on
 * tablets.
 */
package app.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.SemanticStrings;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens2.BaseNavFragment2;
import app.sync.AttendeeApi;
import app.util.AppUtil;
import app.util.ImageLoader;
import app.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructionsFragment extends BaseNavFragment2 {

    /**
     * Handle login button click.
     * @param view Login button
     */
    private void onLoginClicked(View view) {
        // Starts the login flow through AttendeeApi with the hosting activity and no second
        // argument.
        AttendeeApi.getInstance().ensureLogin(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.layoutInstructions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Intro instructions
        JSONObject introSemantic = SemanticStrings.getGameIntroInstructions();

        LinearLayout container = view.findViewById(ResourceIds.instructionsContainer);

        // Setup instruction entries
        JSONArray instructionsSemantic = introSemantic.optJSONArray("instructions");
        if (instructionsSemantic != null) {
            for(int i=0; i < instructionsSemantic.length(); i++) {
                JSONObject entrySemantic = instructionsSemantic.optJSONObject(i);
                // Non-object entries are skipped, but i still advances. The first-row margin
                // therefore follows the array position: if entry 0 is not an object, no row gets
                // the larger gap.
                if (entrySemantic == null) {
                    continue;
                }

                // Inflating against the container with attachToRoot false gives the row layout
                // params of the right type. The params built below then replace them.
                View instructionEntry = LayoutInflater.from(getActivity()).inflate(
                        LayoutRes.layoutInstructionItem, container, false
                );

                ImageView instructionIcon = instructionEntry.findViewById(ResourceIds.instructionIcon);
                String iconUrl = entrySemantic.optString("icon_url");
                // An empty or missing icon_url hides the icon with GONE, so it takes no space.
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageLoader.ImageRequest.load(instructionIcon, iconUrl)
                            .placeholder(ViewUtil.PlaceholderType.GENERIC)
                            .show();
                } else {
                    instructionIcon.setVisibility(View.GONE);
                }

                TextView instructionText = instructionEntry.findViewById(ResourceIds.instructionText);
                instructionText.setText(entrySemantic.optString("text"));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Margins are in pixels: the first row on a tablet gets 150 on top and every other
                // row gets 50. With the bottom margin of 50, neighbouring rows sit 100 apart,
                // because LinearLayout adds the two margins.
                int topMargin = (i == 0 && AppUtil.isTablet())? 150 : 50;
                layoutParams.setMargins(0, topMargin, 0 , 50);

                container.addView(instructionEntry, layoutParams);
            }
        }

        // Configure login button
        Button loginButton = view.findViewById(ResourceIds.loginButton);
        // Falls back to the app's login title when "login_button" is absent.
        loginButton.setText(introSemantic.optString("login_button", getString(StringRes.loginButtonTitle)));
        loginButton.setOnClickListener(this::onLoginClicked);
    }
}

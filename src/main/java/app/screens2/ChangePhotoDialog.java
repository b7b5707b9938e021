/*
 * Offers ways to change a photo and reports the choice to the target fragment through
 * onActivityResult, using one fixed result code per option, then dismisses. The inflated layout
 * provides the confirm, option-two and option-three buttons. onViewCreated colors and wires them
 * and inserts one extra button for each comma-separated source name in the configuration; that
 * button returns an Intent whose type is the source name. Option two is shown only when the user
 * profile has an email or phone. Confirm and option three are shown only when profile upload is
 * allowed.
 */
package app.screens2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.UserInfoProvider;
import app.account.UserProfile;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.res2.Colors;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.ValueResourceIds;
import app.util.AppUtil;

import com.pritelor.core.model.ProductCore;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AzimovButton;

public class ChangePhotoDialog extends DialogFragment
{
    // --- FIELDS ---

    private Button confirmButton;

    // initConfirmButton

    private void initConfirmButton()
    {
        // Makes the button visible and wires it. onViewCreated later sets its visibility again
        // from the upload setting.
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(view -> {
            onOptionOneClicked(view);
        });
    }

    // onOptionOneClicked

    private void onOptionOneClicked(View view)
    {
        // Each fixed option returns its own result code with no Intent, so the target can tell
        // them apart only by the code.
        finishWithResult(644, null);
    }

    // onOptionTwoClicked

    private void onOptionTwoClicked(View view)
    {
        finishWithResult(734, null);
    }

    // onOptionThreeClicked

    private void onOptionThreeClicked(View view)
    {
        finishWithResult(24525, null);
    }

    // onTypeSelected

    private void onTypeSelected(String type, View view)
    {
        // Every configured source returns the same code, 9453. The chosen source name travels only
        // as the Intent's type.
        Intent args = new Intent();
        args.setType(type);
        finishWithResult(9453, args);
    }

    // finishWithResult

    private void finishWithResult(int resultCode, Intent data)
    {
        // The target's own request code is passed back with the result. With no target fragment
        // the choice is dropped, but the dialog is still dismissed.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        }

        dismiss();
    }

    // --- EVENT HANDLER ---

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title goes on the Dialog created by the superclass. The content still comes from
        // onCreateView.
        dialog.setTitle(SemanticStrings.getDetailAttendeeAlertUploadImageAlertTitle());
        return dialog;
    }

    // onCreateView

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the DialogFragment attaches the view itself.
        return inflater.inflate(LayoutRes.changePhotoDialog, container, false);
    }

    // onViewCreated

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // determine which options to show
        String changePhotoSources = AppConfig.getChangePhotoSources();
        boolean gallerySourceEnabled = AppConfig.isAttendeeProfileUploadAllowed();
        UserProfile userProfile = UserInfoProvider.getProfile(
                ProductCore.getInstance().getComponent(UserManager.class));
        // A null profile, or one with neither an email nor a phone, hides option two.
        boolean emailExists = userProfile != null &&
                (AppUtil.hasText(userProfile.getEmail()) || AppUtil.hasText(userProfile.getPhone()));
        LinearLayout optionsLayout = (LinearLayout) view.findViewById(ResourceIds.optionsLayout);
        Button optionTwo = (Button) view.findViewById(ResourceIds.optionTwoButton);
        int optionTextColor = Colors.optionButtonText;
        optionTwo.setTextColor(ThemeResources.getColorRes(getContext(), optionTextColor));
        optionTwo.setOnClickListener(view1 -> onOptionTwoClicked(view1));

        confirmButton = (Button) view.findViewById(ResourceIds.confirmButton);
        confirmButton.setTextColor(ThemeResources.getColorRes(getContext(), optionTextColor));
        initConfirmButton();

        Button optionThree = (Button) view.findViewById(ResourceIds.optionThreeButton);
        optionThree.setTextColor(ThemeResources.getColorRes(getContext(), optionTextColor));
        optionThree.setOnClickListener(view1 -> onOptionThreeClicked(view1));

        // A null or empty source setting adds no extra buttons.
        if (!TextUtils.isEmpty(changePhotoSources)) {
            // split and parse
            String[] types = changePhotoSources.split(",");

            for (String type : types) {
                // Each entry is trimmed before use, so " camera" looks up the label
                // "change_photo_import_camera".
                final String trimmedType = type.trim();
                Button typedButton = new AzimovButton(getActivity(), null, ValueResourceIds.optionButtonStyle);
                typedButton.setTextColor(ThemeResources.getColorRes(getContext(), optionTextColor));
                String sourceLabel = ResourceHelper.getStringResource("change_photo_import_" + trimmedType);
                // Entries with no label string are skipped, so their button is never added.
                if (AppUtil.hasText(sourceLabel)) {
                    typedButton.setText(sourceLabel);
                    typedButton.setOnClickListener(view1 -> onTypeSelected(trimmedType, view1));
                    typedButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    // Each button is inserted at index 2 with match_parent width (-1) and
                    // wrap_content height (-2). Because every insert uses index 2, later entries
                    // end up above earlier ones: for "a,b", b sits at index 2 and a at index 3.
                    optionsLayout.addView(typedButton, 2, new LinearLayout.LayoutParams(-1, -2));
                }
            }
        }

        // show/hide the 2nd option - only if an email or phone exists
        optionTwo.setVisibility(emailExists ? View.VISIBLE : View.GONE);
        // show/hide the 1st option
        confirmButton.setVisibility(gallerySourceEnabled ? View.VISIBLE : View.GONE);
        // show/hide the 3rd option
        optionThree.setVisibility(gallerySourceEnabled ? View.VISIBLE : View.GONE);
    }
}

/*
 * Builds an alert dialog containing a barcode image of the pref_qr_code preference and a neutral
 * close button. The image is sized and formatted from the Nav given by readNavigation.
 */
package app.qrcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import app.config.SemanticStrings;

import app.events.Nav;

import app.sync.SyncPrefs;

import app.util.AppUtil;

import app.res2.StringRes;

import app.screens2.BaseDialogFragment;

public class QrCodeDialog extends BaseDialogFragment {
    @Override 
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence title;
        ImageView imageView = new ImageView(getActivity());
        Nav nav = readNavigation();
        // With no Nav, the image view gets no bitmap or padding and the title starts empty.
        if (nav != null) {
            title = nav.getTitle();
            int width = nav.getWidth();
            int height = nav.getHeight();
            imageView.setImageBitmap(new QrCodeGenerator(width, height, nav.getBarcodeFormat(), SyncPrefs.getPref("pref_qr_code", "")).generate());
            int padding = AppUtil.dpToPx(5);
            imageView.setPadding(padding, padding, padding, padding);
        } else {
            title = "";
        }
        // Covers both a missing Nav and a Nav whose title is null or empty, falling back to the
        // instruction text.
        if (TextUtils.isEmpty(title)) {
            title = SemanticStrings.getQrAlertViewControllerInstructions();
        }
        return new AlertDialog.Builder(getActivity()).setTitle(title).setView(imageView).setNeutralButton(StringRes.close, new DialogInterface.OnClickListener() {
            @Override 
            public void onClick(DialogInterface dialogInterface, int i) {
                // The close button only dismisses the dialog; nothing else runs.
                dialogInterface.dismiss();
            }
        }).create();
    }
}

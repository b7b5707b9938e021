/*
 * Holder for section title rows. bindText puts the TextItem's text into section_title as both its
 * text and its content description.
 */
package app.multievent.adapter;

import android.view.View;
import android.widget.TextView;

import app.items.TextItem;
import app.res2.ResourceIds;

public class TextViewHolder extends BaseViewHolder {

    private final TextView textView;

    TextViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(ResourceIds.section_title);
    }

    void bindText(TextItem item) {
        textView.setText(item.getText());
        textView.setContentDescription(item.getText());
    }
}

/*
 * Default annotation view: a FrameLayout that inflates hdm_annotation_view into itself and shows
 * an annotation's title and subtitle in two TextViews. Every constructor runs init first, so the
 * text fields exist before any setter is called.
 */
package com.prisaza.dm.android.mapsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AnnotationView extends FrameLayout {
    public TextView _titleText;
    public TextView _subtitleText;

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public AnnotationView(Context context) {
        super(context);
        init();
    }

    public AnnotationView(Context context, Annotation annotation) {
        super(context);
        init();
        // Copies the text once; later changes to the annotation's title or subtitle only show
        // after setAnnotation is called again.
        setAnnotation(annotation);
    }

    private void init() {
        // Inflates with this view as root and attaches the layout's children, so the findViewById
        // calls below search that inflated content.
        inflate(getContext(), R.layout.hdm_annotation_view, this);

        _titleText = findViewById(R.id.hdm_text_title);
        _subtitleText = findViewById(R.id.hdm_text_subtitle);
    }

    public void setAnnotation(Annotation annotation) {
        setText(annotation.getTitle(), annotation.getSubtitle());
    }

    public void setSubtitleText(String subtitle) {
        _subtitleText.setText(subtitle);
    }

    public void setText(String title, String subtitle) {
        _titleText.setText(title);
        _subtitleText.setText(subtitle);
    }

    public void setTitleText(String title) {
        _titleText.setText(title);
    }
}

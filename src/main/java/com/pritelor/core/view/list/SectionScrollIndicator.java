/*
 * Section title indicator for a fast-scrolling list that shows just the first character of each
 * String section.
 */
package com.pritelor.core.view.list;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class SectionScrollIndicator extends SectionTitleIndicator<String> {
    public SectionScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSection(String section) {
        // Expects a non-empty section, since substring(0, 1) throws on an empty string.
        setTitleText(section.substring(0, 1));
    }
}

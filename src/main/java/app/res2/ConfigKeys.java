/*
 * Holds R.dimen ids only: a caller passes a field to a dimension getter of Resources, which
 * converts the value by its unit for the current configuration. Names mix snake case and camel
 * case as callers spell them.
 */
package app.res2;

import com.selbero.azimov.R;

/**
 * Dimensions of the app, by the names the code gives them: each field hands on R's id.
 */
public final class ConfigKeys {
    /**
     * about_line_spacing, lineSpacing and lineSpacingExtra are three separate resources.
     */
    public static final int about_line_spacing = R.dimen.about_line_spacing;
    public static final int bottomBarHeight = R.dimen.bottom_bar_height;
    public static final int categoryAllRowHeight = R.dimen.category_all_row_height;
    public static final int detailsContentMargin = R.dimen.details_content_margin;
    public static final int detailsHeaderTopMargin = R.dimen.details_header_top_margin;
    /**
     * The details section header size and section_header_text_size are separate dimensions, so the
     * two headers can be sized apart.
     */
    public static final int details_section_header_text_size = R.dimen.details_section_header_text_size;
    public static final int ellipse_flow_horizontal_spacing = R.dimen.ellipse_flow_horizontal_spacing;
    public static final int ellipse_flow_vertical_spacing = R.dimen.ellipse_flow_vertical_spacing;
    public static final int flowHorizontalSpacing = R.dimen.flow_horizontal_spacing;
    public static final int flowVerticalSpacing = R.dimen.flow_vertical_spacing;
    /**
     * imageCompressionQuality is a dimension resource like the rest, so it is read through a
     * dimension getter, which applies its unit.
     */
    public static final int imageCompressionQuality = R.dimen.image_compression_quality;
    public static final int interstitialSkipTextSize = R.dimen.interstitial_skip_text_size;
    public static final int itemHorizontalPadding = R.dimen.item_horizontal_padding;
    public static final int itemVerticalPadding = R.dimen.item_vertical_padding;
    public static final int lineSpacing = R.dimen.line_spacing;
    public static final int lineSpacingExtra = R.dimen.line_spacing_extra;
    public static final int menuHeaderTextSize = R.dimen.menu_header_text_size;
    public static final int menuTextSize = R.dimen.menu_text_size;
    public static final int section_header_accent_height = R.dimen.section_header_accent_height;
    public static final int section_header_text_size = R.dimen.section_header_text_size;
    /**
     * skipTextSizeDefault and interstitialSkipTextSize are separate entries, each read under its
     * own name.
     */
    public static final int skipTextSizeDefault = R.dimen.skip_text_size_default;
    public static final int sliderNotchTextSize = R.dimen.slider_notch_text_size;
    public static final int tabIndicatorHeight = R.dimen.tab_indicator_height;
    public static final int tabPaddingLeftRight = R.dimen.tab_padding_left_right;
    public static final int tabTextSize = R.dimen.tab_text_size;
    public static final int tileMargin = R.dimen.tile_margin;
}

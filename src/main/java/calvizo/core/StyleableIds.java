/*
 * Groups attribute id arrays, one per custom view, with int constants giving each attribute's
 * position in its view's array. A constant named View_attr is an index into the array named View.
 * Values read by those positions line up only while each array keeps its order, so adding an entry
 * means appending it or renumbering the matching constants. The ids in each array run in ascending
 * order.
 */
package calvizo.core;

/**
 * Styleable attribute ids and their indices
 */
public final class StyleableIds {

    /**
     * Single entry, so its only index constant is 0.
     */
    public static final int[] EllipsizingTextView = {
        2130771972,
    };

    public static final int EllipsizingTextView_squeezeSpace = 0;

    /**
     * Four entries, indexed 0 to 3 by the ExtendableImageView_ constants below.
     */
    public static final int[] ExtendableImageView = {
        2130771968,
        2130771969,
        2130771970,
        2130771971,
    };

    public static final int ExtendableImageView_interval = 0;

    public static final int ExtendableImageView_decreaseRatio = 1;

    public static final int ExtendableImageView_minScaleRatio = 2;

    public static final int ExtendableImageView_maxScaleRatio = 3;

    /**
     * Three entries, indexed 0 to 2 by the SearchIndexListView_ constants.
     */
    public static final int[] SearchIndexListView = {
        2130771973,
        2130771974,
        2130771975,
    };

    public static final int SearchIndexListView_indexTextFontSize = 0;

    public static final int SearchIndexListView_indexTextColor = 1;

    public static final int SearchIndexListView_selectedIndexTextColor = 2;

    /**
     * Sixteen entries; the SlideButton_ constants cover 0 through 15 with no gaps, and touchMode
     * takes the last slot.
     */
    public static final int[] SlideButton = {
        2130771976,
        2130771977,
        2130771978,
        2130771979,
        2130771980,
        2130771981,
        2130771982,
        2130771983,
        2130771984,
        2130771985,
        2130771986,
        2130771987,
        2130771988,
        2130771989,
        2130771990,
        2130771991,
    };

    /**
     * Indices follow the array order; for example, SlideButton_offText = 6 selects the seventh id
     * in SlideButton.
     */
    public static final int SlideButton_disabledOffBackgroundResId = 0;

    public static final int SlideButton_disabledOnBackgroundResId = 1;

    public static final int SlideButton_disabledSliderResId = 2;

    public static final int SlideButton_draggedSliderResId = 3;

    public static final int SlideButton_drawTextOnTop = 4;

    public static final int SlideButton_offBackgroundResId = 5;

    public static final int SlideButton_offText = 6;

    public static final int SlideButton_offTextColor = 7;

    public static final int SlideButton_onBackgroundResId = 8;

    public static final int SlideButton_onText = 9;

    public static final int SlideButton_onTextColor = 10;

    public static final int SlideButton_onCheckedTextColor = 11;

    public static final int SlideButton_sliderResId = 12;

    public static final int SlideButton_sliderWidth = 13;

    public static final int SlideButton_textSize = 14;

    public static final int SlideButton_touchMode = 15;

    /**
     * Five entries, indexed 0 to 4 by the ShadowImageView_ constants.
     */
    public static final int[] ShadowImageView = {
        2130771992,
        2130771993,
        2130771994,
        2130771995,
        2130771996,
    };

    public static final int ShadowImageView_shadowWidth = 0;

    public static final int ShadowImageView_shadowColor = 1;

    public static final int ShadowImageView_shadowRadius = 2;

    public static final int ShadowImageView_shadowDx = 3;

    public static final int ShadowImageView_shadowDy = 4;

    /**
     * Three entries, matched by the StrikableTextView_ indices 0 to 2.
     */
    public static final int[] StrikableTextView = {
        2130771997,
        2130771998,
        2130771999,
    };

    public static final int StrikableTextView_lineColor = 0;

    public static final int StrikableTextView_strokeWidth = 1;

    public static final int StrikableTextView_strikeLine = 2;

    /**
     * Eight entries; WebImageView_maxImageWidth = 7 is the last valid index.
     */
    public static final int[] WebImageView = {
        2130772000,
        2130772001,
        2130772002,
        2130772003,
        2130772004,
        2130772005,
        2130772006,
        2130772007,
    };

    public static final int WebImageView_extendable = 0;

    public static final int WebImageView_compressFormat = 1;

    public static final int WebImageView_quality = 2;

    public static final int WebImageView_progressResId = 3;

    public static final int WebImageView_progressVisibility = 4;

    public static final int WebImageView_usePreferredConfig = 5;

    public static final int WebImageView_hasShadowImage = 6;

    public static final int WebImageView_maxImageWidth = 7;
}

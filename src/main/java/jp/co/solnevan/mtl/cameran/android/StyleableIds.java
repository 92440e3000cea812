package jp.co.solnevan.mtl.cameran.android;

/**
 * Attribute sets of the app's views that read them by index.
 */
public final class StyleableIds {

    /** AspectRatioImageView: index 0 = ratioWidth, 1 = ratioHeight */
    public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

    /**
     * Holds constants only; no instances.
     */
    private StyleableIds() {
    }
}

package jp.co.solnevan.mtl.cameran.android;

/**
 * Attribute sets of the app's custom views.
 */
public final class Styleables {

    /** FontTextView: index 0 = fontPath */
    public static final int[] FontTextView = R.styleable.FontTextView;

    /**
     * Holds constants only; no instances.
     */
    private Styleables() {
    }
}

/*
 * Holds string keys that identify built-in filters in the recipe data. FilterManager compares a
 * filter's keyStr against these values to pick bundled thumbnail resources, and to pick the four
 * entries it inserts last when ordering older-format lists. The constants are static, so callers
 * use them without an instance, and the constructor only stores the given manager. Names and
 * values do not always line up (KEY_17_WARM holds "hefe" while KEY_18_MARRON holds "warm"), so
 * match by value.
 */
package jp.co.solnevan.mtl.cameran.android.manager;

/** フィルターデータの key を表現するクラス */
public class FilterManager$Key {
    public static final String KEY_03_NEON = "neon1";
    public static final String KEY_08_PICKUP = "popart";
    public static final String KEY_10_COOL = "cool";
    public static final String KEY_12_BEAUTY = "beauty";
    public static final String KEY_13_SWEETS = "sweets";
    public static final String KEY_14_LOMO = "lofi";
    public static final String KEY_15_TOY2 = "xpro2";
    public static final String KEY_16_TOY1 = "toy";
    public static final String KEY_17_WARM = "hefe";
    public static final String KEY_18_MARRON = "warm";
    public static final String KEY_19_DELICIOUS = "delicious";
    public static final String KEY_20_GOKUSAI = "gokusaix3";
    public static final String KEY_23_NOMAL = "original";
    public static final String KEY_24_SHOWER = "flower6";
    public static final String KEY_25_GOLDFISH1 = "goldfish1";
    public static final String KEY_26_GOLDFISH2 = "goldfish2";
    public static final String KEY_27_BALLOON = "balloon";
    public static final String KEY_37_SHADOW = "silhouette";
    public static final String KEY_56_TWINKLE = "xross";
    public static final String KEY_58_GREEN = "green";
    public static final String KEY_59_PINKLE = "pinkle";
    public static final String KEY_75_FANTASY = "fantasy";
    final FilterManager manager;

    public FilterManager$Key(FilterManager manager) {
        this.manager = manager;
    }
}

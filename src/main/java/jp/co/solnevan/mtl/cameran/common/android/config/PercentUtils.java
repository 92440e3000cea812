package jp.co.solnevan.mtl.cameran.common.android.config;

/**
 * 100 を 1% として計算する際の util
 *
 */
public class PercentUtils {

    /**
     * 実数値→%に変換
     * 100 を 1% として計算する
     */
    public static int toPercent(int value){
        // Integer division truncates: 250 gives 2, -150 gives -1.
        return ( value / 100 );
    }
}

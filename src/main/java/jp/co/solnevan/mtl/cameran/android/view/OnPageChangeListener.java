package jp.co.solnevan.mtl.cameran.android.view;

 /** ページ遷移を受け取るコールバック */
 public interface OnPageChangeListener {
     /**
      * ページのスクロール中に呼ばれる
      * @param position ページのインデクス
      * @param positionOffset 移動率
      * @param positionOffsetPixels ピクセルでのオフセット量
      */
     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
     
     /**
      * インデクスpositionのページが選択された時に呼ばれる。
      * @param position 選択されたページのインデクス
      */
     public void onPageSelected(int position);

     /**
      * スクロールステートが変化したときに呼ばれる。
      * @param state new pager state
      **/
     public void onPageScrollStateChanged(int state);
}

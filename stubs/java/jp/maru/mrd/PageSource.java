// Stand-in for the maru icon-ad SDK's PageSource: the pages (frames) and title of one ad.
package jp.maru.mrd;

import android.graphics.Bitmap;

public interface PageSource {
    int pageCount();

    Bitmap getPage(int index);

    int frameIndexAt(int elapsedMillis);

    String getTitle();

    boolean isDiagonal();
}

// Stand-in for the maru icon-ad SDK (ad service): loads the icon ads of a media code into its
// cells every refresh interval while loading runs. No ad server is called, so no ads come back and
// the cells stay empty.
package jp.maru.mrd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IconLoader<T> {
    private final String mediaCode;
    private final Context context;
    private final List<IconCell> cells = new ArrayList<IconCell>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int refreshIntervalSeconds;
    private boolean loading;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            for (IconCell cell : cells) {
                cell.showAd(null, null);
            }
            if (loading && refreshIntervalSeconds > 0) {
                handler.postDelayed(this, refreshIntervalSeconds * 1000L);
            }
        }
    };

    public IconLoader(String mediaCode, Context context) {
        this.mediaCode = mediaCode;
        this.context = context;
    }

    public String getMediaCode() {
        return mediaCode;
    }

    void addCell(IconCell cell) {
        if (!cells.contains(cell)) {
            cells.add(cell);
        }
    }

    public void setRefreshInterval(int seconds) {
        refreshIntervalSeconds = seconds;
    }

    public void startLoading() {
        if (!loading) {
            loading = true;
            handler.post(refresh);
        }
    }

    public void stopLoading() {
        loading = false;
        handler.removeCallbacks(refresh);
    }
}

// Stand-in for the maru icon-ad SDK's ContentLoader: no ad service here, so every load fails.
package jp.maru.mrd;

import java.util.ArrayList;
import java.util.List;

public class ContentLoader {
    private final List<Spot> spots = new ArrayList<Spot>();

    public synchronized void register(Spot spot) {
        if (!spots.contains(spot)) spots.add(spot);
    }

    public synchronized Spot unregister(Spot spot) {
        return spots.remove(spot) ? spot : null;
    }

    public void load(LoadRequest request, Spot spot) {
        spot.onLoadFailed(this);
    }

    public void open() {
    }
}

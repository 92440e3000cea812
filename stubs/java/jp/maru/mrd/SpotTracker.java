// Stand-in for the maru icon-ad SDK's SpotTracker: keeps the spots that are on screen.
package jp.maru.mrd;

import java.util.ArrayList;
import java.util.List;

class SpotTracker {
    private final List<Spot> spots = new ArrayList<Spot>();

    synchronized void add(Spot spot) {
        if (!spots.contains(spot)) spots.add(spot);
    }

    synchronized void remove(Spot spot) {
        spots.remove(spot);
    }
}

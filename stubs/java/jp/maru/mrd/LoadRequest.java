// Stand-in for the maru icon-ad SDK's LoadRequest: one ad request for a spot.
package jp.maru.mrd;

class LoadRequest {
    final Spot spot;

    LoadRequest(Spot spot) {
        this.spot = spot;
    }
}

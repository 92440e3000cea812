// Stand-in for the maru icon-ad SDK's ContentListener: told when a spot gets or loses its ad.
package jp.maru.mrd;

public interface ContentListener {
    void onContentReceived(Spot spot, PageSource content);

    void onLoadFailed(Spot spot);

    void onLoadAborted(Spot spot);
}

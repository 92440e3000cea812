/*
 * Sets the fragment's reachedEnd flag and then starts a timeline fetch. TimelinesCallback reads
 * that flag to merge the fetched posts at the top instead of appending them. A CoreException from
 * starting the fetch is dropped.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import calvizo.core.exception.CoreException;

class DelayedRefreshTask implements Runnable {

    DelayedRefreshTask(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void run() {
        try {
            owner.reachedEnd = true;
            owner.startTimelineTask();
        } catch (CoreException e) {
            // ignored
            return;
        }
    }

    final TimelineFragment owner;
}

/*
 * Runnable that calls the fragment's loadPosts, used for the delayed reload after cached posts are
 * shown.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class LoadPostsRunnable implements Runnable {

	final OfficialPostsFragment fragment;
	
	LoadPostsRunnable(OfficialPostsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.loadPosts();
	}

}

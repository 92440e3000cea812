/*
 * Lists users reached through the QR-code friend flow. onCreateExec reads a friend id and a header
 * title from the arguments and creates the adapter. The view sets the title, wires the list and
 * the back button, and starts an accounts request for that id with the app token when the adapter
 * holds no rows. Tapping a row opens a timeline fragment for the same friend id, whichever row was
 * tapped.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsResisteredUserAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsAccountsTask;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 友達追加 > QRコードで友達追加 > ユーザ一覧
 */
public class SnsQrAddFriendList extends CommonFragment implements AdapterView.OnItemClickListener {

	/**
	 * Argument keys under which callers put the friend id and the header title before attaching
	 * the fragment.
	 */
	public static final String ID = "id";
	public static final String TITLE = "title";

    private String mFriendId;
    private String mTitle;
    SnsResisteredUserAdapter mAdapter;
	private ListView mListView;
    
    @Override
	protected void onClickExec(View view) {
		switch (view.getId()) {
		case R.id.btn_header_left:
			prevFragment();
			break;
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
	    // getArguments() must be non-null here; both values are read once at creation and reused
	    // whenever the view is rebuilt.
	    mFriendId = getArguments().getString(ID);
	    mTitle = getArguments().getString(TITLE);

	    // Built in onCreateExec rather than in the view method, so the same adapter and its rows
	    // outlive re-creation of the view.
	    mAdapter = new SnsResisteredUserAdapter(getActivityNotNull(), 0);
	}
	
	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sns_qradd_friend_list_fragment, container, false);
        TextView headerTitle = (TextView)v.findViewById(R.id.text_header_title);
        headerTitle.setText(mTitle);
        
        mListView = (ListView) v.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        // Because the adapter outlives the view, a view rebuilt after returning from the back
        // stack with rows already loaded skips the request below.
        mListView.setAdapter(mAdapter);

		v.findViewById(R.id.btn_header_left).setOnClickListener(this);
		
		//リストが空ならユーザ一覧を取得する
		if(mAdapter.getCount() == 0) startGetUseInfoTask();
		
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.debug("onItemSelected", "onItemSelected");
		//友達追加 > 友達追加一覧
		Bundle bundle = new Bundle();
		// The bundle carries only dto_type 1 and the friend id; the tapped position and row id are
		// not passed on.
		bundle.putInt("dto_type", 1);
		bundle.putString("id", mFriendId);
		Fragment fragment = new SnsTimelinesFragment();
		fragment.setArguments(bundle);
		
		nextFragment(fragment);
	}
	
	//ユーザ情報取得タスクの実行
	private void  startGetUseInfoTask() {
		// The app token and the friend id are passed as the task's two positional parameters; the
		// result arrives on mAccountsCallback.
		ApiRequestSnsAccountsTask task = new ApiRequestSnsAccountsTask(getActivityNotNull(), mAccountsCallback);
		task.execute(getAppToken(), mFriendId);
	}
	
	/**
	 * Callback for the accounts request started in startGetUseInfoTask.
	 */
	private AsyncTaskCallback<ApiResponseSnsAccountsDto> mAccountsCallback = new AsyncTaskCallback<ApiResponseSnsAccountsDto>() {

		@Override
		public void onSuccessPostExecute(String apiName, ApiResponseSnsAccountsDto responseDto) {
			if(!responseDto.isSuccess()) return;
		}

		@Override
		public void onCancelExecute(String apiName) {
		}
	};
	
}

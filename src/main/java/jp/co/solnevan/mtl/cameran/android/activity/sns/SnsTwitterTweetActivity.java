/*
 * Full-screen tweet compose screen. onCreate fills the edit text from the intent's message and
 * keeps a suffix made of a space plus the intent's url; getTweetText appends that suffix, so the
 * count that TweetTextWatcher shows is the budget left after the suffix. postTweet hands the
 * message and url to a new PostTweetTask. logTweetEvent sends an analytics event chosen by call
 * source and outcome. Each window focus change posts a ShowKeyboardRunnable to the handler.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class SnsTwitterTweetActivity extends BaseSnsActivity {
    private static final String TAG = SnsTwitterTweetActivity.class.getSimpleName();

    /**
     * The Handler is created on the thread that constructs the activity, so anything posted to it
     * runs on the UI thread.
     */
    Handler handler = new Handler();
	
	/**
	 * Characters left for the user's own text, which is 140 minus the suffix length, set in
	 * onCreate.
	 */
	int remainingChars;
	String imageUrl;
	String displayName;
	private String suffixText;
	int actionType;
	
	private TextWatcher textWatcher = new TweetTextWatcher(this);
	Button sendButton;
	TextView countTextView;
	EditText editText;
	TwitterManager twitterManager;
	
    private int callSrc;
    private String photoId;
    private String userId;

	final void postTweet(String msg, String url) {
		// The manager is created on the first post and reused for later posts.
		if (twitterManager == null) {
			twitterManager = new TwitterManager(this);
		}

        new PostTweetTask(this).execute(msg, url);
	}
	
	/**
	 * ツイート結果のタグ送信
	 */
	final void logTweetEvent(boolean isSuccess) {
		// Call source 0 sends event 1480 with photo and user ids on success, or event 1490 with no
		// options on failure; any other source skips this switch.
		switch (callSrc) {
	        case 0:
	            if(isSuccess) {
	                // 成功
		            LinkedHashMap<LogParam, String> optionMap = new LinkedHashMap<LogParam, String>();
		            optionMap.put(LogParam.photo_id, photoId);
		            optionMap.put(LogParam.user_id, userId);
		            EventTracker.trackEventWithOptions(getApplicationContext(), 1480, optionMap);
	            } else {
	                // 失敗
	                EventTracker.trackEventWithOptions(getApplicationContext(), 1490, null);
	            }
	            break;
	        default:
	            break;
    	}
		
        // This switch is independent of the one above. Sources 7 and 8 map to view_type "1" and
        // "2"; success adds the ids and sends event 3260, and failure sends event 3270 with
        // view_type only.
        switch (callSrc) {
	        case 7:
	        case 8:
	            LinkedHashMap<LogParam, String> optionMap = new LinkedHashMap<LogParam, String>();
	            String viewType = "";
	            if(callSrc == 7) {
	                viewType = "1";
	            } else {
	                viewType = "2";
	            }
		        optionMap.put(LogParam.view_type, viewType);

		        if(isSuccess) {
		            // 成功
			        optionMap.put(LogParam.photo_id, photoId);
			        optionMap.put(LogParam.user_id, userId);
	                EventTracker.trackEventWithOptions(getApplicationContext(), 3260, optionMap);
		        } else {
		            // 失敗
		            EventTracker.trackEventWithOptions(getApplicationContext(), 3270, optionMap);
		        }
		        break;
             default:
		        break;
        }		

	}

	final String getTweetText() {
		// The suffix is appended to whatever is typed; for example, typed "hi" with url "u" gives
		// "hi u".
		return editText.getText().toString() + suffixText;
	}

	final void finishWithAnimation() {
		this.finish();
		overridePendingTransition(0, R.anim.sns_from_bottom_dialog_exit);
	}

	@Override
	protected void clearBackStack() {
		// Unlike the Facebook screen, clearing the back stack here closes the screen with the exit
		// animation.
		finishWithAnimation();
	}

	protected void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}
	
	@Override
	public boolean onBackKey(KeyEvent event) {
        finishWithAnimation();
        return true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sns_twitter_tweet_activity_layout);
        Logger.debug(TAG, "onCreate");

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Intent it = getIntent();
        suffixText = " " + it.getStringExtra("url");
        imageUrl = it.getStringExtra("image_url");
        displayName = it.getStringExtra("display_name");
        callSrc = it.getIntExtra("call_src", 0);
        photoId = it.getStringExtra("photo_id");
        userId = it.getStringExtra("user_id");
        
        actionType = it.getIntExtra("ACTION_TYPE", 0);
        // For example, a 23-character url makes a 24-character suffix, so remainingChars is 140 -
        // 24 = 116.
        remainingChars = 140 - suffixText.length();
    	
        Button cancelButton = ((Button)findViewById(R.id.sns_twitter_tweet_activity_layout_cancel_button));
        cancelButton.setOnClickListener(new TweetCancelClickListener(this));
        
        sendButton = ((Button)findViewById(R.id.sns_twitter_tweet_activity_layout_send_button));
        sendButton.setOnClickListener(new TweetSendClickListener(this));
        
        countTextView = ((TextView)findViewById(R.id.sns_twitter_tweet_activity_layout_count_textview));
        
        editText = ((EditText)findViewById(R.id.sns_twitter_tweet_activity_layout_edittext));
        // The watcher is attached before setText, so the prefilled message already updates the
        // count and the send button.
        editText.addTextChangedListener(textWatcher);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setOnEditorActionListener(new TweetEditorActionListener(this));
        editText.setText(it.getStringExtra("message"));
        // Places the cursor after the prefilled message.
        editText.setSelection(editText.length());
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);

		// A runnable is posted on every focus change, whether focus is gained or lost, and it runs
		// later on the handler's thread.
		Message msg = Message.obtain(handler, new ShowKeyboardRunnable(this));
		handler.sendMessage(msg);
    }
}

/*
 * Lets the user edit the message for a share before it is posted. The image from the intent's data
 * URI and a preset message extra are shown. For Twitter, named by the snsName extra, input is
 * capped at 120 characters, and a label counts the characters left; this activity, acting as
 * TextWatcher, keeps that label current. The share button returns the text as the message extra
 * with RESULT_OK, the cancel button returns RESULT_CANCELED, and both finish the activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

import calvizo.core.http.DisplayUtils;

/**
 * 共有メッセージの入力アクティビティ
 */
public class ShareWordsInputActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /** メッセージ入力フィールド */
    private EditText messageEditText;
    /** 残り入力可能文字数ラベル */
    private TextView remainTextView;

    private void initViews() {
        // 画像を表示
        ImageView imageView = (ImageView) findViewById(R.id.share_imageview);
        Uri uri = getIntent().getData();
        imageView.setImageURI(uri);

        // メッセージ入力と制御
        messageEditText = (EditText) findViewById(R.id.share_edittext);
        String message = getIntent().getStringExtra("message");
        // A null or empty extra leaves the field as the layout defines it.
        if (message != null && message.length() > 0) {
            messageEditText.setText(message);
        }
        // Twitterのときは全体が見えるように調整し、入力文字数制限を設定
        String snsName = getIntent().getStringExtra("snsName");
        if (SnsConstants.twitterName.equals(snsName)) {
            // 入力文字数制限を設定
            messageEditText.addTextChangedListener(this);
            InputFilter[] filterArray = new InputFilter[1];
            // setFilters replaces any filters the field already had with this single length limit.
            filterArray[0] = new InputFilter.LengthFilter(120);
            messageEditText.setFilters(filterArray);
            // テキストの高さを変更
            ViewGroup.LayoutParams params = messageEditText.getLayoutParams();
            params.height = DisplayUtils.dpToPx(getApplicationContext(), 100);
            messageEditText.setLayoutParams(params);
            messageEditText.setPadding(DisplayUtils.dpToPx(getApplicationContext(), 5),
                    DisplayUtils.dpToPx(getApplicationContext(), 5),
                    DisplayUtils.dpToPx(getApplicationContext(), 5),
                    DisplayUtils.dpToPx(getApplicationContext(), 30));

            // 残り入力可能文字数ラベル
            remainTextView = (TextView) findViewById(R.id.share_remain_textview);
            remainTextView.setVisibility(View.VISIBLE);
            // The count is worked out here because the watcher was added after setText and did not
            // see the preset text; e.g. a 30 character message shows 90.
            if (message != null && message.length() > 0) {
                // メッセージ入力済みの文字数を取得する
                int inputLength = message.length();
                int remainCount = 120 - inputLength;
                remainTextView.setText(String.valueOf(remainCount));
            } else {
                remainTextView.setText("120");
            }
        }

        // ボタン初期化
        View cancelButton = findViewById(R.id.share_cancel_button);
        cancelButton.setOnClickListener(this);
        View shareButton = findViewById(R.id.share_share_button);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.share_words_input_activity_layout);
        initViews();
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_share_button) {
            // 共有ボタン
            Intent intent = new Intent();
            // The field's current text is returned even when it is empty.
            intent.putExtra("message", messageEditText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();

        } else if (id == R.id.share_cancel_button) {
            // キャンセルボタン
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanupView(findViewById(R.id.root_view));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Twitterのみでかつ入力文字数を設定した時のみ文字数カウントを実行する
        String inputStr = s.toString();
        int inputLen = inputStr.length();
        // s holds the field's whole text, so the label shows 120 minus its full length, e.g. 45
        // characters give 75.
        int remainCount = 120 - inputLen;
        remainTextView.setText(String.valueOf(remainCount));
    }

}

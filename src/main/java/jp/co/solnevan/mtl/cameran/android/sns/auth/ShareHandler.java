/*
 * Base for SNS share handlers: stores the calling activity for subclasses, which implement share
 * to post a file and return a result object.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import android.app.Activity;

import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;

/**
 * SNS共有処理のパターンをまとめたものです。<br>
 */
public abstract class ShareHandler {

    /** 呼び出しを行うアクティビティ */
    protected Activity activity;

    public ShareHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * SNSに共有する
     * @param requestDto
     */
    public abstract SnsResponseShareDto share(SnsRequestShareDto requestDto, String orgPath);

}

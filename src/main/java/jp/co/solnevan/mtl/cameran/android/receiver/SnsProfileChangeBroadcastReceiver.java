package jp.co.solnevan.mtl.cameran.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.constants.e;

/**
 * SNSのユーザー情報更新をブロードキャストとして飛ばす際のレシーバ.<br>
 * 本クラスはBroadCastReceiverであることを利用して、ブロードキャストを受信した際に、処理を行う。
 */
public abstract class SnsProfileChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * ユーザ情報更新用の{@link Intent}を生成する
     * 
     * @param name
     *            ユーザ名
     * @param icon
     *            アイコン
     * @param discription
     *            紹介文
     * @return Intent ユーザ情報更新用ブロードキャストのIntent
     */
    public static Intent createIntent(String name, File icon, String discription) {
        // The action is e.b, the same one getFilter and getParam check. Changing it in one place
        // alone breaks matching.
        Intent intent = new Intent(e.b);
        intent.putExtra(c.NAME.name(), name);
        // A null icon becomes a null path extra rather than an exception.
        String filepath = (icon == null) ? null : icon.getAbsolutePath();
        intent.putExtra(c.ICON.name(), filepath);
        intent.putExtra(c.DISC.name(), discription);
        return intent;
    }

    /**
     * パラメータから紹介文取得
     * 
     * @param intent
     * @return
     * @throws calvizo.core.exception.CoreException
     */
    public static String getDiscription(Intent intent) throws calvizo.core.exception.CoreException {
        return getParam(intent, c.DISC.name());
    }

    /**
     * アクションのIntentFilter取得
     * 
     * @return
     */
    public static IntentFilter getFilter() {
        return new IntentFilter(e.b);
    }

    /**
     * パラメータからアイコン取得
     * 
     * @param intent
     * @return
     * @throws calvizo.core.exception.CoreException
     */
    public static String getIcon(Intent intent) throws calvizo.core.exception.CoreException {
        return getParam(intent, c.ICON.name());
    }

    /**
     * パラメータから名前取得
     * 
     * @param intent
     * @return
     * @throws calvizo.core.exception.CoreException
     */
    public static String getName(Intent intent) throws calvizo.core.exception.CoreException {
        return getParam(intent, c.NAME.name());
    }

    /**
     * パラメータ取得
     * 
     * @param intent
     * @param param
     * @return
     * @throws calvizo.core.exception.CoreException
     */
    private static String getParam(Intent intent, String param) throws calvizo.core.exception.CoreException {
        // The static getters check the intent and action and throw calvizo.core.exception.CoreException. onReceive
        // reads the extras directly, so a null intent there would fail with a
        // NullPointerException.
        if (intent == null) {
            throw new calvizo.core.exception.CoreException("intent is null");
        }
        if (!e.b.equals(intent.getAction())) {
            throw new calvizo.core.exception.CoreException("bad action[" + intent.getAction() + "]");
        }
        // Returns null when the extra is absent.
        return intent.getStringExtra(param);
    }

    /**
     * レシーブ
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Delegates only the three string extras. Context is not passed on, so subclasses get no
        // Context here.
        onReceive(
                intent.getStringExtra(c.NAME.name()),
                intent.getStringExtra(c.ICON.name()),
                intent.getStringExtra(c.DISC.name())
        );
    }

    /**
     * 実装により処理を変化させてもらう
     * 
     * @param name
     * @param iconPath
     * @param discription
     */
    protected abstract void onReceive(String name, String iconPath, String discription);

}

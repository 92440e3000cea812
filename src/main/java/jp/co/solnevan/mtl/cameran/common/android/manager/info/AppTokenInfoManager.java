/*
 * Holds the app's per-service account values for Twitter, Facebook, the app's own SNS and MIXI in
 * one TokenFileManager store of ID_MAX slots. Each value is addressed by one of the integer ID
 * constants, which run from 0 to 20. The store is named from the StorageConfig directory and a
 * file name built from the Context, so a non-null Context is needed to create it. One shared
 * instance is handed out by getInstance. Wrappers such as AppTokenInfoManagerCommon read and write
 * slots through the inherited saveToken and getToken.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.common.android.config.StorageConfig;
import jp.co.solnevan.mtl.cameran.common.android.manager.TokenFileManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/*******************************************************************************
 * アプリ内のTokenを管理するクラス
 *******************************************************************************/
public class AppTokenInfoManager extends TokenFileManager {
	/**
	 * The shared instance is created on the first getInstance call; later calls return it and
	 * ignore any Context they are given.
	 */
	private static AppTokenInfoManager sInstance = null; // SingletonPattern

	/** TwitterのユーザーID */
	public static int ID_TWITTER_ID = 0;

	/** Twitterのアクセストークン */
	public static int ID_TWITTER_TOKEN = 1;

	/** Twitterのアクセストークンシークレット */
	public static int ID_TWITTER_TOKEN_SECRET = 2;

	/** Twitterのスクリーンネーム */
	public static int ID_TWITTER_SCREEN_NAME = 3;

	/** Twitterのユーザー名 */
	public static int ID_TWITTER_USER_NAME = 4;

	/** ユーザーアイコンのフルパス */
	public static int ID_TWITTER_USER_IMG = 5;

	/** FacebookのユーザーID */
	public static int ID_FACEBOOK_ID = 6;

	/** Facebookのアクセストークン */
	public static int ID_FACEBOOK_TOKEN = 7;

	/** Facebookのアクセストークンの有効期限 */
	public static int ID_FACEBOOK_TOKEN_EXPIRE = 8;

	/** Facebookのユーザー名 */
	public static int ID_FACEBOOK_SCREEN_NAME = 9;

	/** ユーザーアイコンのフルパス */
	public static int ID_FACEBOOK_USER_IMG = 10;

	/** CameraNアプリトークン */
	public static int ID_CAMERAN_SNS_APP_TOKEN = 11;

	/** CameraNのSNS認証のID */
	public static int ID_CAMERAN_SNS_SIGNUP_ID = 12;

	/** CameraNのニックネーム */
	public static int ID_CAMERAN_SNS_NICKNAME = 13;

	/** CameraNのアカウントアイコンのパス */
	public static int ID_CAMERAN_SNS_ACCOUNT_ICON_PATH = 14;

	/** MIXIのユーザーID */
	public static int ID_MIXI_ID = 15;

	/** MIXIアクセストークン */
	public static int ID_MIXI_TOKEN = 16;

	/** MIXIのアクセストークンシークレット */
	public static int ID_MIXI_TOKEN_SECRET = 17;

	/** MIXIのスクリーンネーム */
	public static int ID_MIXI_SCREEN_NAME = 18;

	/** MIXIのユーザー名 */
	public static int ID_MIXI_USER_NAME = 19;

	/** ユーザーアイコンのフルパス */
	public static int ID_MIXI_USER_IMG = 20;

	/** 最大数 */
	public static int ID_MAX = 21;

	public AppTokenInfoManager() {
		this(null);
	}

	public AppTokenInfoManager(Context context) {
		// ID_MAX, 21, sets how many slots the store holds. The file name is built from the context
		// before the superclass is called, so a null context fails here.
		super(context, StorageConfig.getDirectoryName(), getFileName(context), ID_MAX);
	}

	/**
	 * Lazily creates the shared instance through the no-argument constructor, which passes a null
	 * context on to getFileName. It is synchronized so that concurrent first calls build only one
	 * instance.
	 */
	public synchronized static AppTokenInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppTokenInfoManager();
		}
		return sInstance;
	}

	/**
	 * Same lazy creation, but with a Context; if an instance already exists, the given context is
	 * not used.
	 */
	public synchronized static AppTokenInfoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppTokenInfoManager(context);
		}
		return sInstance;
	}

	/**-------------------------------------------------------------------------------------------------
	 * ファイル名を取得する
	 * @param context
	 * @return
	 *-------------------------------------------------------------------------------------------------*/
	private static String getFileName(Context context) {
		// A null context is logged and turned into an unchecked RuntimeException, because the file
		// name cannot be derived without it.
		if (context == null) {
			Logger.error("context is null!!!");
			throw new RuntimeException();
		}
		// For a package named com.example.app, the file name is ".com.example.app", a leading dot
		// followed by the package name.
		return "." + context.getPackageName();
	}
}

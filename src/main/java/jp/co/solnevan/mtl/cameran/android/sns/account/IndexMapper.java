/*
 * Maps an index to a kind code: 1 to 3 give 0, 4 and 5 give 1, 6 gives 4, 7 gives 5, 8 gives 3,
 * and anything else gives 6.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

public class IndexMapper {
	/**
	 * インデックスから種別にマッピング
	 */
	public static int mapKind(int idx) {
		int ret;

		switch (idx) {
		case 1:
		case 2:
		case 3:
			ret = 0;
			break;
		case 4:
		case 5:
			ret = 1;
			break;
		case 6:
			ret = 4;
			break;
		case 7:
			ret = 5;
			break;
		case 8:
			ret = 3;
			break;
		default:
			ret = 6;
			break;
		}

		return ret;
	}
}

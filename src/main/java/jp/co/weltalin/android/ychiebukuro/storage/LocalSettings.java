/*
 * Reads and clears settings kept in the private preferences file "ychiebukuro", apart from the
 * default store that AppPreferences uses. Favorite categories are kept under one key as a single
 * string of Base64 segments joined by "|". Each segment decodes to a decimal id.
 */
package jp.co.weltalin.android.ychiebukuro.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 *
 * お気に入りカテゴリなどの設定を保持。
 *
 */
public class LocalSettings {

	private static final String PREF_NAME = "ychiebukuro";

	private static final String KEY_FAVORITE_CATEGORY = "favorite_category";

	private static final String KEY_IS_HIDE_REVIEW_DIALOG = "is_hide_review_dialog";

	private final SharedPreferences prefs;

	/**
	 *コンストラクター
	 * @param context コンテキスト
	 */
	public LocalSettings(final Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * お気に入りカテゴリーIDの取得
	 * @return お気に入りカテゴリIDの配列
	 */
	public long[] getFavoriteCategories(){

		String ids = prefs.getString(KEY_FAVORITE_CATEGORY,null);
		// When no value is stored, the result is an empty array, not null.
		if(ids == null){
			return new long[0];
		}
		String[] values = ids.split("\\|");

		long[] result = new long[values.length];
		for(int i = 0 ; i < values.length ; i++){
			// The decoded bytes become text in the platform's default charset before they are
			// parsed.
			String value =   new String(Base64.decode(values[i], Base64.DEFAULT));
			long id;

			try{
				id = Long.parseLong(value);
			}catch(NumberFormatException e){
				// A segment whose text is not a number becomes id 0, so the array always has one
				// entry per segment.
				id = 0;
			}

			result[i] = id;

		}
		return result;
	}


	/**
	 * 口コミダイアログを出さないかどうか
	 * @return true:口コミダイアログを出さない/false:それ以外
	 */
	public boolean isReviewDialogHidden() {
		return prefs.getBoolean(KEY_IS_HIDE_REVIEW_DIALOG, false);
	}

	/**
	 * お気に入りカテゴリの削除
	 */
	public void clearFavoriteCategories(){

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(KEY_FAVORITE_CATEGORY);
		editor.apply();
	}

	/**
	 * 口コミダイアログの非表示設定をリセット
	 */
	public void resetReviewDialogHidden() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(KEY_IS_HIDE_REVIEW_DIALOG);
		editor.apply();
	}

}

/*
 * Gson fills enabled from the JSON key "enable"; it stays false when that key is absent.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import com.google.gson.annotations.SerializedName;

public final class ToggleBean {

	@SerializedName("enable")
	private boolean enabled;

	public final boolean isEnabled() {
		return this.enabled;
	}
}

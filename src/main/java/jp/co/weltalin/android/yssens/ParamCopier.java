/*
 * Makes a standalone copy of an ErrorInfo by copying its code, message and sub code into a fresh
 * instance.
 */
package jp.co.weltalin.android.yssens;

import yjpv.tracker.ErrorInfo;

public class ParamCopier extends ErrorInfo {
	
	public ParamCopier() {
		// Starts from code 0 and an empty message, and copyFrom overwrites all three fields right
		// after.
		super(0, "");
	}

	static ParamCopier copyFrom(ErrorInfo errorInfo) {
		ParamCopier paramCopier = new ParamCopier();
		paramCopier.setCode(errorInfo.getCode());
		paramCopier.setMessage(errorInfo.getMessage());
		paramCopier.setSubCode(errorInfo.getSubCode());
		return paramCopier;
	}
}

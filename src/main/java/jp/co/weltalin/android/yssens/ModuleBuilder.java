/*
 * Builds one link-module JSON object from a module name, optional module params and the links
 * added in order.
 */
package jp.co.weltalin.android.yssens;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * リンクモジュール 1 件 ({"sec":モジュール名, "params":{...}, "links":[{"slk":リンク名, "params":{...}}]}) を組み立てる
 */
class ModuleBuilder {
	private String		module		= "";
	private JsonParams	moduleParams;
	private JSONArray	links		= new JSONArray();

	void setModule(String name) {
		// Also clears any module params set by an earlier call.
		setModule(name, null);
	}

	void setModule(String name, JsonParams params) {
		this.module = name;
		this.moduleParams = params;
	}

	void addLink(String name, JsonParams params) {
		try {
			JSONObject link = new JSONObject();
			link.put("slk", name);
			if (params != null) {
				link.put("params", params.toJson());
			}
			links.put(link);
		} catch (JSONException e) {
			SensLog.logException("ModuleBuilder.addLink", e);
		}
	}

	/**
	 * Each build returns a new object but shares the same links array, so links added later also
	 * show up in earlier results. A JSON failure is logged and the partly filled object is
	 * returned.
	 */
	JSONObject build() {
		JSONObject json = new JSONObject();
		try {
			json.put("sec", module);
			if (moduleParams != null) {
				json.put("params", moduleParams.toJson());
			}
			json.put("links", links);
		} catch (JSONException e) {
			SensLog.logException("ModuleBuilder.build", e);
		}
		return json;
	}
}

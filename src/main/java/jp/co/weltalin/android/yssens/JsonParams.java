/*
 * Holds parameters parsed from a JSON text, copying each top-level key into the inherited map
 * through the non-empty checks of putObject rather than KeyFilter.
 */
package jp.co.weltalin.android.yssens;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonParams extends ParamMap {
	/**
	 * Same checks as putObject.
	 */
	Object put(String key, Object value) {
		return putObject(key, value);
	}

	static JsonParams fromJson (String json){
		JsonParams jsonParams = new JsonParams();
		try {
			if (SensLog.isNotEmpty(json)){
				JSONObject jo = new JSONObject(json);
				Iterator<String> iterator = jo.keys();
				String key;
				while(iterator.hasNext()){
					key = iterator.next();
					// Nested objects and arrays are stored as the org.json values themselves, not
					// flattened.
					jsonParams.putObject(key, jo.get(key));
				}
			}
		} catch (Exception e) {
			// Malformed JSON is only logged, so the caller gets the params built so far, which is
			// empty when parsing fails.
			SensLog.error(SensLog.exceptionToString(e));
		}
		return jsonParams;
	}
}

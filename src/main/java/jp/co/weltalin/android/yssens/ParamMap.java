/*
 * Keeps string-keyed parameters in a ConcurrentHashMap and turns them into JSON. Values enter
 * along two paths: putChecked, used by putLong and putString, validates with KeyFilter and stores
 * the value's string form. putObject, used by setValue and JsonParams, only requires a non-empty
 * key and string form, and keeps the original object. toJson walks the map and converts nested
 * ParamMaps and BeaconLists recursively.
 */
package jp.co.weltalin.android.yssens;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

abstract class ParamMap {
	
	/**
	 * ConcurrentHashMap rejects null keys and values, so a null inside a map passed to
	 * putAllStrings or putAllValues throws NullPointerException.
	 */
	private ConcurrentHashMap<String, Object> values;
	
	public ParamMap() {
		this.values = new ConcurrentHashMap<String, Object>();
	}
	
	public Object putLong(String key, long value) {
		// The number is stored as its decimal text, so 42 becomes the String "42".
		return putChecked(key, Long.toString(value));
	}
	
	Object putObject(String key, Object value){
		if(!SensLog.isNotEmpty(key)){
			return null;
		}
		String stringValue;
		// A null value is treated as an empty string for the emptiness check, and the map never
		// receives it.
		if(value==null){
			stringValue = "";
		} else {
			stringValue = value.toString();
		}
		if(!SensLog.isNotEmpty(stringValue)){
			return null;
		}
		// Unlike putChecked, this stores the object itself, so a nested ParamMap or BeaconList
		// stays structured for toJsonObject.
		this.values.put(key, value);
		return value;
	}
	
	public Object putString(String key, String value) {
		return putChecked(key, value);
	}
	
	protected Set<Map.Entry<String, Object>> entries () {
		return this.values.entrySet();
	}
	
	protected JSONObject toJsonObject (Object object) {
		JSONObject rootObject = new JSONObject();
		if(object instanceof JSONObject){
			// A JSONObject is returned as is, not copied.
			return (JSONObject)object;
		}
		try{
			Map<String, Object> values = null;
			// Only these three subclasses and the two map classes are read. Any other object,
			// including another ParamMap subclass nested as a value, yields an empty JSONObject.
			if(object instanceof JsonParams || object instanceof CustomParams || object instanceof ClickParams){
				values = ((ParamMap)object).getValues();
			} else if(object instanceof ConcurrentHashMap<?, ?> || object instanceof LinkedHashMap<?, ?>){
				@SuppressWarnings("unchecked")
				Map<String, Object> jsonObject = (Map<String, Object>)object;
				values = jsonObject;
			}
			
			if(values!=null){
				Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					Object value = values.get(entry.getKey());
					if(value instanceof String){
						rootObject.put(entry.getKey(), value.toString());
					} else if(value instanceof BeaconList){
						rootObject.put(entry.getKey(), ((BeaconList)value).toJson());
					} else if(value instanceof ParamMap){
						rootObject.put(entry.getKey(), this.toJsonObject(value));
					} else {
						rootObject.put(entry.getKey(), value);
					}
				}
			}
		} catch(Exception e){
			SensLog.error(SensLog.exceptionToString(e));
			rootObject = new JSONObject();
		}
		return rootObject;
	}
	
	protected void putAllStrings(HashMap<String, String> map){
		this.values.putAll(map);
	}
	
	protected void putAllValues(ConcurrentHashMap<String, Object> map){
		this.values.putAll(map);
	}
	
	public Object setValue(String key, Object value){
		return this.putObject(key, value);
	}
	
	protected ConcurrentHashMap<String, Object> getValues() {
		return this.values;
	}
	
	protected int size() {
		return this.values.size();
	}
	
	protected Object putChecked(String key, Object value) {
		if (!KeyFilter.isValidKey(key)) {
			return null;
		}
		String stringValue;
		if(value==null){
			stringValue = "";
		} else {
			stringValue = value.toString();
		}
		if (!KeyFilter.isValidValue(stringValue)) {
			return null;
		}
		// The stored value is the string form, but the caller gets back the original object.
		this.values.put(key, stringValue);
		return value;
	}
	
	public String toJsonString () {
		return this.toJson().toString();
	}
	
	public JSONObject toJson () {
		return this.toJsonObject(values);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ParamMap other = (ParamMap) obj;
		if (this.values == null) {
			if (other.values != null) {
				return false;
			}
		} else if (!this.values.equals(other.values) && !this.toString().equals(other.toString())) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((values == null) ? 0 : values.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return values.toString();
	}

}

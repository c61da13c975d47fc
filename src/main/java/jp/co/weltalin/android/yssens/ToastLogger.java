/*
 * Builds human-readable Japanese summaries of logged events and link data and shows them as a long
 * Toast. The static format methods turn loosely typed YSSensMap and YSSensList trees into text.
 * collectMods groups links by module name, and collectLinks gathers each link's pos values.
 * formatRanges compresses those positions into ranges, and formatLinks prints one line per module
 * and link. Each formatter catches its own exceptions and returns an empty string, so a malformed
 * tree gives no text instead of an error. A built instance carries the title and message that run
 * shows.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ToastLogger implements Runnable {
	Context context;
	long spaceId;
	String title;
	String message;

	ToastLogger(Context context, long spaceId, String title, String message) {
		this.context = context;
		this.spaceId = spaceId;
		this.title = title;
		this.message = message;
	}

	/**
	 * Joins a list of positions with commas, merging consecutive integers into "a..b". For
	 * example, ["5","1","3","2","a"] sorts to 1,2,3,5,a. The run 1 to 3 closes at 5 as "1..3". The
	 * open run "5" is flushed before the non-numeric "a", which gives "1..3,5,a".
	 */
	static String formatRanges(Object object) {
		String string;
		try {
			if(object!=null && object instanceof List){
				@SuppressWarnings("unchecked")
				List<String> list = (ArrayList<String>)object;
				// The caller's list is sorted in place, and the order is string order, so "10"
				// sorts before "9" and those two never join into one run.
				Collections.sort(list);
				List<String> sslist = new ArrayList<String>();
				String check = "";
				String backup = "";
				for (String value : list) {
					if(SensLog.isNumeric(value)){
						try{
							if(!check.equals("")){
								// A numeric string that Integer.parseInt rejects, such as one
								// beyond the int range, throws here and is dropped from the
								// output.
								if(Integer.parseInt(backup)+1 != Integer.parseInt(value)){
									if(check.equals(backup)){
										sslist.add(check);
									} else {
										sslist.add(check+".."+backup);
									}
									check = value;
								}
								backup =  value;
							} else {
								check = value;
								backup = value;
							}
						} catch(Exception e){
							// ignore
						}
					} else {
						// A non-numeric value ends the current run, so the run is written out
						// before the value itself.
						if(!check.equals("")){
							if(!check.equals(backup)){
								check = check+".."+backup;
							}
							sslist.add(check);
							check = "";
							backup = "";
						}
						sslist.add(value);
					}
				}
				// Flushes the run still open after the last element.
				if(!check.equals("")){
					if(check.equals(backup)){
						sslist.add(check);
					} else {
						sslist.add(check+".."+backup);
					}
				}
				string = SensLog.join(sslist, ',');
			} else {
				string = "";
			}
		} catch (Exception e) {
			string = "";
		}
		return string;
	}

	static String formatEventWithExtras(String string1, String string2, String string3, HashMap<String, String> map) {
		String string;
		try {
			// A null string2 or string3 throws, so the method returns "". With "tap", "a" and ""
			// it gives "tap, a".
			if(!string2.equals("")){
				string1 = string1+", "+string2;
			}
			if(!string3.equals("")){
				string1 = string1+", "+string3;
			}
			String params = ToastLogger.formatParams(map);
			if(!params.equals("")){
				// The parameter header appears only when the map has at least one entry.
				string = string1+"\nページパラメータ:\n"+params;
			} else {
				string = string1;
			}
		} catch(Exception e){
			string = "";
		}
		return string;
	}

	static String formatNamedEvent(String string1, HashMap<String, String> map) {
		String string;
		try {
			string1 = "イベント名: "+string1;
			String params = ToastLogger.formatParams(map);
			if(!params.equals("")){
				string = string1+"\nページパラメータ:\n"+params;
			} else {
				string = string1;
			}
		} catch(Exception e){
			string = "";
		}
		return string;
	}

	static String formatParams(HashMap<String, String> map){
		String string;
		try{
			string = "";
			if(map!=null){
				Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String,String> entry = iterator.next();
					// Each entry becomes one "key = value" line, and the order follows HashMap
					// iteration.
					string = string+entry.getKey()+" = "+entry.getValue()+"\n";
				}
			}
		}catch(Exception e){
			string = "";
		}
		return string;
	}

	/**
	 * Prints "mod, link, range" lines. A module with no links is printed alone, and a link without
	 * positions is printed without a range.
	 */
	static String formatLinks(YSSensList linkData) {
		String string;
		try{
			if(linkData==null){
				return "";
			}
			string = "";
			YSSensMap modMap = new YSSensMap();
			Iterator<Object> iterator = linkData.iterator();
			while(iterator.hasNext()){
				collectMods(iterator.next(), modMap);
			}
			Iterator<Map.Entry<String,Object>> iterator1 = modMap.entrySet().iterator();
			while(iterator1.hasNext()){
				Map.Entry<String,Object> entry = iterator1.next();
				String mod = entry.getKey();
				// collectMods always stores a YSSensMap under each module, so this branch prints
				// modules whose links list was missing or empty.
				if(!(entry.getValue() instanceof YSSensMap) || ((YSSensMap) entry.getValue()).size()==0){
					string = string+mod+"\n";
					continue;
				}
				Iterator<Map.Entry<String,Object>> iterator2 = ((YSSensMap) entry.getValue()).entrySet().iterator();
				while(iterator2.hasNext()){
					Map.Entry<String,Object> entry2 = iterator2.next();
					String link = entry2.getKey();
					String range = formatRanges(entry2.getValue());
					if(!range.equals("")){
						link = link+", "+range;
					}
					string = string+mod+", "+link+"\n";
				}
			}
		}
		catch(Exception e){
			string = "";
		}
		return string;
	}

	static String formatLinkData(YSSensMap jsonObject) {
		String string;
		try{
			// A missing or mistyped "linkData" or "keys" entry becomes an empty list or map, so
			// only the header line is left.
			YSSensList linkData = asSensList(jsonObject.get("linkData"));
			HashMap<String, String> params = asStringMap(jsonObject.get("keys"));
			string = "リンクデータ:\n"+ToastLogger.formatLinks(linkData);
			String formatParams = ToastLogger.formatParams(params);
			if(!formatParams.equals("")){
				string = string+"ページパラメータ:\n"+formatParams;
			}
		}
		catch(Exception e){
			string = "";
		}
		return string;
	}

	static void collectMods(Object object, YSSensMap modMap) {
		try{
			if(modMap==null){
				modMap = new YSSensMap();
			}
			if(object !=null && object instanceof YSSensMap){
				// The module name is read either as a plain string or from a "name" entry, and
				// becomes "" otherwise, so unnamed modules share one group.
				String mod = ToastLogger.toNameString(((YSSensMap)object).get("mod"));
				if(modMap.get(mod)==null){
					modMap.put(mod, new YSSensMap());
				}
				ToastLogger.collectLinks(((YSSensMap)object).get("links"), (YSSensMap)modMap.get(mod));
			}
		}
		catch(Exception e){
			// ignore
		}
	}

	static String getName(YSSensMap object) {
		String string = "";
		try{
			if(object!=null && object.get("name")!=null){
				string = object.get("name").toString();
			}
		}
		catch(Exception e){
			// ignore
		}
		return string;
	}

	/**
	 * Returns the given YSSensList itself, not a copy, or a new empty list for anything else.
	 */
	static YSSensList asSensList(Object object) {
		YSSensList linkData;
		try{
			linkData = new YSSensList();
			if(object!=null && object instanceof YSSensList){
				linkData = (YSSensList)object;
			}
		} catch(Exception e){
			linkData = new YSSensList();
		}
		return linkData;
	}

	static void collectLinks(Object list, YSSensMap linkMap) {
		try{
			if(linkMap==null){
				linkMap = new YSSensMap();
			}
			if(list!=null && list instanceof YSSensList && ((YSSensList)list).size()!=0){
				Iterator<Object> iterator = ((YSSensList)list).iterator();
				while(iterator.hasNext()){
					Object object = iterator.next();
					if(object!=null && object instanceof YSSensMap){
						String name = ToastLogger.getName((YSSensMap)object);
						// Links without a name are skipped. A named link with no pos still gets an
						// empty list, so it is printed without a range.
						if(!name.equals("") && linkMap.get(name)==null){
							linkMap.put(name, new ArrayList<String>());
						}
						if(!name.equals("")){
							String pos = ToastLogger.getPos((YSSensMap)object);
							if(!pos.equals("")){
								((List<String>) linkMap.get(name)).add(pos);
							}
						}
					}
				}
			}
		} catch(Exception e){
			// ignore
		}
	}

	/**
	 * Reads params.pos from a link entry, or returns "" when either level is missing.
	 */
	static String getPos(YSSensMap object) {
		String string = "";
		try{
			if(object!=null){
				Object params = object.get("params");
				if(params!=null && params instanceof YSSensMap){
					if(((YSSensMap)params).get("pos") !=null){
						string = ((YSSensMap)params).get("pos").toString();
					}
				}
			}
		}
		catch(Exception e){
			// ignore
		}
		return string;
	}

	static HashMap<String, String> asStringMap(Object object) {
		HashMap<String, String> hashMap;
		try{
			hashMap = new HashMap<String, String>();
			if(object!=null && object instanceof HashMap<?, ?>){
				@SuppressWarnings("unchecked")
				HashMap<String, String> result = (HashMap<String, String>)object;
				hashMap = result;
			}
		} catch (Exception e){
			hashMap = new HashMap<String, String>();
		}
		return hashMap;
	}

	/**
	 * A String is returned unchanged, a YSSensMap gives its "name" entry's string form, and
	 * anything else gives "".
	 */
	static String toNameString(Object object){
		String string = "";
		try{
			if(!(object instanceof String)){
				if(!(object instanceof YSSensMap) || ((YSSensMap) object).get("name")==null){
					return string;
				}
				object = ((YSSensMap) object).get("name");
			}
			string = object.toString();
		} catch(Exception e){
			// ignore
		}
		return string;
	}

	@Override
	public void run() {
		// A null context makes run do nothing. Toast.makeText needs a thread with a Looper, so run
		// must execute on one, such as the main thread.
		if(context!=null){
			String toastMessage = title+"ログ（SpaceID: "+spaceId+"）\n"+message;
			Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
		}
	}
}

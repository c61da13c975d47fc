package jp.co.weltalin.android.yssens;

import java.util.Map;

/**
 * リンクモジュールの組み立て。new c_2(モジュール名).a(リンク名, 位置).a() で
 * {"mod":..., "links":[{"name":..., "params":{"pos":...}}]} の YSSensMap を作る
 */
public class c_2 implements YSSensMapSource {
	private final Object		mod;
	private final YSSensList<YSSensMap>	links	= new YSSensList<YSSensMap>();

	public c_2(String module) {
		this.mod = module;
	}

	/**
	 * @param params モジュールのパラメータ
	 */
	public c_2(String module, Map<String, ?> params) {
		if (params == null) {
			this.mod = module;
		} else {
			YSSensMap map = new YSSensMap();
			map.put("name", module);
			YSSensMap moduleParams = new YSSensMap();
			moduleParams.putAll(params);
			map.put("params", moduleParams);
			this.mod = map;
		}
	}

	public c_2 a(String link) {
		return a(link, null, null);
	}

	public c_2 a(String link, String pos) {
		return a(link, pos, null);
	}

	/**
	 * @param params リンクのパラメータ
	 */
	public c_2 a(String link, String pos, Map<String, ?> params) {
		YSSensMap map = new YSSensMap();
		map.put("name", link);
		YSSensMap linkParams = new YSSensMap();
		if (params != null) {
			linkParams.putAll(params);
		}
		if (pos != null) {
			linkParams.put("pos", pos);
		}
		map.put("params", linkParams);
		links.add(map);
		return this;
	}

	public YSSensMap a() {
		return getMap();
	}

	@Override
	public YSSensMap getMap() {
		YSSensMap map = new YSSensMap();
		map.put("mod", mod);
		map.put("links", links.clone());
		return map;
	}
}

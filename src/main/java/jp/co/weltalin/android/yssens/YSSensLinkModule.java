/*
 * Builds the link data for one module as a YSSensMap. "mod" holds either the module's plain name
 * or a name-and-params map. "links" holds a list of links, each with a name and a params map.
 */
package jp.co.weltalin.android.yssens;

import java.util.Map;

/**
 * リンクモジュールの組み立て。new YSSensLinkModule(モジュール名).addLink(リンク名, 位置).getMap() で
 * {"mod":..., "links":[{"name":..., "params":{"pos":...}}]} の YSSensMap を作る
 */
public class YSSensLinkModule implements YSSensMapSource {
	private final Object		mod;
	private final YSSensList<YSSensMap>	links	= new YSSensList<YSSensMap>();

	public YSSensLinkModule(String module) {
		this.mod = module;
	}

	/**
	 * @param params モジュールのパラメータ
	 */
	public YSSensLinkModule(String module, Map<String, ?> params) {
		// Without params, "mod" is the bare name string; with params, it is a map holding "name"
		// and a copy of the params.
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

	public YSSensLinkModule addLink(String link) {
		return addLink(link, null, null);
	}

	public YSSensLinkModule addLink(String link, String pos) {
		return addLink(link, pos, null);
	}

	/**
	 * @param params リンクのパラメータ
	 */
	public YSSensLinkModule addLink(String link, String pos, Map<String, ?> params) {
		YSSensMap map = new YSSensMap();
		map.put("name", link);
		YSSensMap linkParams = new YSSensMap();
		if (params != null) {
			linkParams.putAll(params);
		}
		if (pos != null) {
			// pos is put after the caller's params, so it replaces any "pos" key they held;
			// "params" is always present, and empty when neither is given.
			linkParams.put("pos", pos);
		}
		map.put("params", linkParams);
		links.add(map);
		return this;
	}

	@Override
	public YSSensMap getMap() {
		YSSensMap map = new YSSensMap();
		map.put("mod", mod);
		// The list is copied, so later addLink calls do not change maps already returned, though
		// the link maps inside are shared.
		map.put("links", links.clone());
		return map;
	}
}

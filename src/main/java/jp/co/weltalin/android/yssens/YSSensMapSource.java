/*
 * A type that hands out its link data as one YSSensMap.
 */
package jp.co.weltalin.android.yssens;

/**
 * リンクデータ 1 件 ({"mod":..., "links":[...]}) を返すもの
 */
public interface YSSensMapSource {
	YSSensMap getMap();
}

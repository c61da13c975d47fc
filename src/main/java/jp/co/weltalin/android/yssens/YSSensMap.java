package jp.co.weltalin.android.yssens;

import java.util.LinkedHashMap;

/**
 * ビーコンのキーやリンクデータを入れるマップ
 */
public class YSSensMap extends LinkedHashMap<String, Object> {
}

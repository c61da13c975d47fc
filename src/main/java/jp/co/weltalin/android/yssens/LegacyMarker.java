package jp.co.weltalin.android.yssens;

/**
 * ダミーのインターフェース
 */
@Deprecated
public interface LegacyMarker {
}

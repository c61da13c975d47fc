package jp.co.weltalin.android.yssens;

import java.util.ArrayList;

/**
 * リンクデータ (YSSensMap) のリスト
 */
public class YSSensList<E> extends ArrayList<E> {
}

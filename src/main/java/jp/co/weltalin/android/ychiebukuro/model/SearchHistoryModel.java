/*
 * Passes the provider and the fixed name "SEARCH_HISTORY" to the HistoryModel constructor and adds
 * no members of its own.
 */
package jp.co.weltalin.android.ychiebukuro.model;

public class SearchHistoryModel extends HistoryModel {
    public SearchHistoryModel(ModelProvider baseModel) {
        super(baseModel, "SEARCH_HISTORY");
    }
}

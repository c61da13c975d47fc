package jp.co.weltalin.android.ychiebukuro.model;

/**
 * Ties HistoryModel to the name "HOME_SEARCH_HISTORY" for the home screen's search history.
 */
public class HomeSearchHistoryModel extends HistoryModel {
    public HomeSearchHistoryModel(ModelProvider store) {
        super(store, "HOME_SEARCH_HISTORY");
    }
}

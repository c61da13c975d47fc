/*
 * Wraps one YSSensMapSource in a YSSensList: the constructor adds the map the source returns at
 * that moment, and keeps the activity and source without reading either again.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensMap;
import jp.co.weltalin.android.yssens.YSSensMapSource;

/**
 * A sensor list with one entry: the map read from sensSource when this is constructed.
 */
class SingleSensList extends YSSensList<YSSensMap> {
    final QuestionDetailActivity activity;
    final YSSensMapSource sensSource;

    SingleSensList(QuestionDetailActivity questiondetailactivity, YSSensMapSource source) {
        super();
        activity = questiondetailactivity;
        sensSource = source;
        add(sensSource.getMap());
    }
}

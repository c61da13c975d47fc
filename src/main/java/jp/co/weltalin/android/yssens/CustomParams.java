package jp.co.weltalin.android.yssens;

/**
 * 送信するバッチすべてに添えるパラメータ (YSmartSensor.setBatchParam)
 */
class CustomParams extends ParamMap {
}

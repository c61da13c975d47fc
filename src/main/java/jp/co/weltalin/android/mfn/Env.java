/*
 * Two target environments for the experiment service, chosen by the caller.
 */
package jp.co.weltalin.android.mfn;

/**
 * 実験サービスの参照先
 */
public enum Env {
    Production,
    Develop
}

/*
 * Concrete ViewBean subclass that adds no fields or behaviour of its own.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

public class DefaultBean extends ViewBean {
}

/*
 * Abstract base type with no members.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

public abstract class AbstractHandler {


}

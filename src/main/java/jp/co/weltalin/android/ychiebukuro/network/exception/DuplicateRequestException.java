/*
 * Unchecked exception with no fields or message; its type alone carries meaning.
 */
package jp.co.weltalin.android.ychiebukuro.network.exception;

public class DuplicateRequestException extends RuntimeException {}

/*
 * Stand-in for the OM SDK partner build's Owner: the values the ads SDK uses.
 */
package com.iab.omid.library.yahoocorpjp.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}

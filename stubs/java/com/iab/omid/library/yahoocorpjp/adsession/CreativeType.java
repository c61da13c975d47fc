/*
 * Stand-in for the OM SDK partner build's CreativeType: the values the ads SDK uses.
 */
package com.iab.omid.library.yahoocorpjp.adsession;

public enum CreativeType {
    HTML_DISPLAY, NATIVE_DISPLAY, VIDEO
}

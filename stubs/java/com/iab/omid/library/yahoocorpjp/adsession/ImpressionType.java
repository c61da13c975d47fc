/*
 * Stand-in for the OM SDK partner build's ImpressionType: the values the ads SDK uses.
 */
package com.iab.omid.library.yahoocorpjp.adsession;

public enum ImpressionType {
    BEGIN_TO_RENDER
}

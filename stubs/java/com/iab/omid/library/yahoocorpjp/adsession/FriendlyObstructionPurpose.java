/*
 * Stand-in for the OM SDK partner build's FriendlyObstructionPurpose: the values the ads SDK uses.
 */
package com.iab.omid.library.yahoocorpjp.adsession;

public enum FriendlyObstructionPurpose {
    CLOSE_AD, VIDEO_CONTROLS, NOT_VISIBLE, OTHER
}

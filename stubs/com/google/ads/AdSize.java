/*
 * Stand-in for the ad service's banner size (not served by any registry; ads are not rebuilt).
 */
package com.google.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}

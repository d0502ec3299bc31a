/*
 * Stand-in for the ad service's request (not served by any registry; ads are not rebuilt).
 */
package com.google.ads;

public class AdRequest {
}

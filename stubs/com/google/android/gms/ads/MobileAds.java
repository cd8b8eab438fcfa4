/*
 * Stand-in for the ad network's set-up call (see AdView in this folder).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationCode) {
	}
}

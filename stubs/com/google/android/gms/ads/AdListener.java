/*
 * Stand-in for the ad network's listener (see AdView in this folder; no ad ever loads).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}

/*
 * Stand-in for a store purchase (see IabHelper in this folder, which never makes one).
 */
package com.example.quiventur.util;

public class Purchase {
	private String sku;

	public String getSku() {
		return sku;
	}
}

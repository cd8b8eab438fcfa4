/*
 * Stand-in for a store product's details (see IabHelper in this folder, which lists none).
 */
package com.example.quiventur.util;

public class SkuDetails {
	private String sku;
	private String price;

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}

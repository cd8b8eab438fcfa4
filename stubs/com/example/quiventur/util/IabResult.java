/*
 * Stand-in for the billing helper's result: a store response code with its message (see
 * IabHelper in this folder).
 */
package com.example.quiventur.util;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return IabHelper.BILLING_RESPONSE_RESULT_OK == response;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}

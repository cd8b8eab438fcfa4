/*
 * Stand-in for the billing helper's exception (see IabHelper in this folder, which never fails a
 * query).
 */
package com.example.quiventur.util;

public class IabException extends Exception {
	private static final long serialVersionUID = 1L;
}

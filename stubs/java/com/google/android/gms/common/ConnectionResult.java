// Stand-in for Google Play services' ConnectionResult, which is not on Maven Central.
// Only the constant the project's code compares against.
package com.google.android.gms.common;

public class ConnectionResult {

	/**
	 * Play services are present and usable.
	 */
	public static final int SUCCESS = 0;
}

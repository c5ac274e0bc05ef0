// Stand-in for Google Play services' GooglePlayServicesUtil, which is not on Maven Central.
// Play services are treated as present, so the availability check always answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * Always ConnectionResult.SUCCESS: the stand-in has no Play services to be missing or outdated.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * No error the stand-in knows of can be fixed by the person.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/**
	 * A plain dialog naming the error code; requestCode is not used, there is nothing to resolve.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}

/*
 * Static helpers that build and immediately show AlertDialogs, with the message given as a
 * resource id or a String and an optional title. DialogMsg shows a message with no buttons. The
 * DialogOK overloads are not cancelable and offer a single confirm button. The DialogYesNo
 * overloads show yes and no buttons and remain cancelable. Each call needs a context that can
 * display windows, such as an Activity.
 */
package com.renrarel.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.renrarel.advrvue.R;

public class DialogUtils {

	private static final String TAG = "DialogUtils";

	public static void DialogMsg(Context context, String msg) {
		// With no button, the dialog closes only by being cancelled, because setCancelable keeps
		// its default of true.
		android.app.AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(msg);
		alert.show();

	}
	
	public static void DialogOK(Context context, int resId) {
		new AlertDialog.Builder(context).setMessage(resId).setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	public static void DialogOK(Context context, int titleResId ,int resId) {
		new AlertDialog.Builder(context).setTitle(titleResId).setMessage(resId).setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * A null listener still gives a confirm button that simply dismisses the dialog.
	 */
	public static void DialogOK(Context context, int msgResId, OnClickListener onClickListener) {
		new AlertDialog.Builder(context).setMessage(msgResId).setCancelable(false).setPositiveButton(R.string.confirm,onClickListener).show();
	}
	
	public static void DialogOK(Context context, int titleResId, int msgResId, OnClickListener onClickListener) {
		new AlertDialog.Builder(context).setTitle(titleResId).setMessage(msgResId).setCancelable(false).setPositiveButton(R.string.confirm,onClickListener).show();
	}
	
	public static void DialogOK(Context context, int titleResId, String msg) {
		new AlertDialog.Builder(context).setTitle(titleResId).setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * The given listener handles the confirm click; since the dialog is not cancelable, that
	 * button is the only way to close it.
	 */
	public static void DialogOK(Context context, int titleResId , String msg, OnClickListener onClickListener) {
		new AlertDialog.Builder(context).setTitle(titleResId).setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.confirm, onClickListener).show();
	}	

	public static void DialogOK(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}


	/**
	 * Neither listener needs to call dismiss, since each button closes the dialog after its
	 * listener runs; the back button cancels without calling either listener.
	 */
	public static void DialogYesNo(Context context, int titleResId ,int msgResId, OnClickListener yesListener,OnClickListener noListener) {
		new AlertDialog.Builder(context).setTitle(titleResId)
				.setMessage(msgResId).setPositiveButton(R.string.yes, yesListener).setNegativeButton(R.string.no, noListener).show();
	}
	
	public static void DialogYesNo(Context context, int titleResId ,String msg, OnClickListener yesListener,OnClickListener noListener) {
		new AlertDialog.Builder(context).setTitle(titleResId).setMessage(msg).setPositiveButton(R.string.yes, yesListener).setNegativeButton(R.string.no, noListener).show();
	}
}

/*
 * Wraps android.util.Log in static methods. Debug, info, verbose, println output and the Toast
 * helper appear only when NConstants.DEBUG is true, while the error, warning and n methods always
 * log. The format overloads run String.format before logging. The n methods log at error level,
 * and n(String) takes its tag from the calling class found on the current stack trace. Apart from
 * its tag the class keeps no state, and its private constructor prevents instances.
 */
package com.renrarel.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class NLog {
	
	@Deprecated
	public static final boolean DEBUG = true;	// NCon 프로젝트는 NConstants.DEBUG를 사용하세요
	private static final String TAG = NLog.class.getSimpleName();

    private NLog() {
	}

	/**
	 * Returns the simple name of the class at frame 2. Frame 0 is this method, frame 1 is
	 * n(String) and frame 2 is n's caller, so the name is right only when this is reached through
	 * n(String). A stack shorter than 3 frames, or an exception, yields an empty string.
	 */
	private static String callerClassName() {
		String className = "";
		try {
			StackTraceElement[] arrStackTrace = new Throwable().getStackTrace();
			if (arrStackTrace.length >= 3) {
				StackTraceElement caller = arrStackTrace[2];
		        int lastDotPosition = caller.getClassName().lastIndexOf(".");
		        // For "com.renrarel.common.Foo" this gives "Foo"; with no dot, lastIndexOf is -1 and
		        // the whole name is kept.
		        className = caller.getClassName().substring(lastDotPosition + 1);
			}
		} catch (Exception e) {
			NLog.w(TAG, "[NLog][" + e + "]", e);
		}
        return className;
    }

	/**
	 * A call with two Strings picks this overload over the varargs one, and a Throwable third
	 * argument picks the Throwable form.
	 */
	public static void d(String tag, String msg) {
		if(NConstants.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if(NConstants.DEBUG) {
			Log.d(tag, msg, tr);
		}
	}

	/**
	 * String.format runs inside the DEBUG check, so a pattern that does not match its arguments
	 * throws only when DEBUG is on.
	 */
	public static void d(String tag, String format, Object... args) {
		if(NConstants.DEBUG) {
			Log.d(tag, String.format(format, args));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	/**
	 * This method formats and logs even when DEBUG is off, because error logging is not gated.
	 */
	public static void e(String tag, String format, Object... args) {
		Log.e(tag, String.format(format, args));
	}

	public static String getStackTraceString(Throwable t) {
		return Log.getStackTraceString(t);
	}

	public static void i(String tag, String msg) {
		if(NConstants.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if(NConstants.DEBUG) {
			Log.i(tag, msg, tr);
		}
	}

	public static void i(String tag, String format, Object... args) {
		if(NConstants.DEBUG) {
			Log.i(tag, String.format(format, args));
		}
	}

	// 호출한 클래스 이름을 태그로 사용
	public static void n(String msg) {
		n(callerClassName(), msg);
	}

	/**
	 * Logs at error level whatever DEBUG holds, so n output stays visible when debug logging is
	 * off.
	 */
	public static void n(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void n(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void n(String tag, String format, Object... args) {
		Log.e(tag, String.format(format, args));
	}

	/**
	 * Frame 1 is the method that called printMethodLog. Its file name and line number are joined
	 * with no separator, e.g. Foo.java42. The line is logged through d, so it appears only when
	 * DEBUG is on.
	 */
	public static void printMethodLog(String tag) {
		StackTraceElement[] arrStackTrace = new Throwable().getStackTrace();
		if (arrStackTrace.length >= 2) {
			StackTraceElement callee = arrStackTrace[1];
			d(tag,  
					callee.getClassName() + "." + callee.getMethodName() + 
					"(" + callee.getFileName() + callee.getLineNumber() + ") : " + "start...");
		}
	}

	public static void println(int priority, String tag, String msg) {
		if(NConstants.DEBUG) {
			Log.println(priority, tag, msg);
		}
	}

	/**
	 * Prefixes the text with [Debug] and shows it as a short Toast. Any exception from making or
	 * showing the Toast is logged at error level together with the message instead of being
	 * thrown.
	 */
	public static void showMessage(Context context, String message) {
		if (NConstants.DEBUG) {
			try {
				Toast.makeText(context, "[Debug] : " + message, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e(TAG, "Can't show debug message!\n[NLog] : " + message + "\nCause : ", e);
			}
		}
	}

	public static void v(String tag, String msg) {
		if(NConstants.DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if(NConstants.DEBUG) {
			Log.v(tag, msg, tr);
		}
	}

	public static void v(String tag, String format, Object... args) {
		if(NConstants.DEBUG) {
			Log.v(tag, String.format(format, args));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void w(String tag, String format, Object... args) {
		Log.w(tag, String.format(format, args));
	}

	/**
	 * Logs only the throwable, with no message text.
	 */
	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}

}

/*
 * Offers the android.util.Log methods with the same arguments, but forwards a call only when the
 * LOG flag is true.
 */
package com.ixvadex.mobilerisecommonlibrary;

public class Log
{
	/**
	 * Compile-time constant; while false every method here does nothing, and the guarded calls are
	 * dead code.
	 */
	static final boolean LOG = false;

	public static void i(String tag, String string)
	{
		if (LOG)
			android.util.Log.i(tag, string);
	}

	public static void e(String tag, String string)
	{
		if (LOG)
			android.util.Log.e(tag, string);
	}

	public static void d(String tag, String string)
	{
		if (LOG)
			android.util.Log.d(tag, string);
	}

	public static void v(String tag, String string)
	{
		if (LOG)
			android.util.Log.v(tag, string);
	}

	public static void w(String tag, String string)
	{
		if (LOG)
			android.util.Log.w(tag, string);
	}

	public static void w(String tag, Exception e)
	{
		if (LOG)
			android.util.Log.w(tag, e);
	}

	public static void e(String tag, String string, Exception e)
	{
		if (LOG)
			android.util.Log.e(tag, string, e);
	}

	/**
	 * Takes an Error, which the Exception overload cannot, and passes it on as a Throwable.
	 */
	public static void e(String tag, String string, Error e)
	{
		if (LOG)
			android.util.Log.e(tag, string, e);
	}
}

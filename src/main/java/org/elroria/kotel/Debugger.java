/*
 * Writes verbose-level messages to the Android log under one fixed tag.
 */
package org.elroria.kotel;

import android.util.Log;

public class Debugger {
	private static final String TAG = "TheKotel";
	
	public static void log(String debugMessage) {
		Log.v(TAG, debugMessage);
	}
}

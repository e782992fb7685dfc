/*
 * Static helpers for picking the larger or smaller of two ints and for building an analytics page
 * address from string resources.
 */
package org.elroria.kotel;

import android.content.Context;

public class Utilities {

	/**
	 * On a tie, first is returned.
	 */
	public static int maximum(int first, int second) {
		if (first >= second) {
			return first;
		} else {
			return second;
		}
	}

	public static int minimum(int first, int second) {
		if (first < second) {
			return first;
		} else {
			return second;
		}
	}

	/**
	 * Joins the configured base, folder and analytics segments with slashes, e.g. page "home"
	 * gives base/files/analytics/home.html; page is appended without encoding.
	 */
	public static String buildAnalyticsUrl(Context context, String page) {
		StringBuilder analyticsUrlBuilder = new StringBuilder();
		analyticsUrlBuilder.append(context.getString(R.string.web_url));
		analyticsUrlBuilder.append("/");
		analyticsUrlBuilder.append(context.getString(R.string.files));
		analyticsUrlBuilder.append("/");
		analyticsUrlBuilder.append(context.getString(R.string.analytics));
		analyticsUrlBuilder.append("/");
		analyticsUrlBuilder.append(page);
		analyticsUrlBuilder.append(".html");
		return analyticsUrlBuilder.toString();
	}

}

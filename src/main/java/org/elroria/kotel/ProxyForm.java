/*
 * Posts a prayer, together with app, device, count and time details, as a URL-encoded form to a
 * remote address, and reports whether the reply signals success. submit first stores the given
 * Context in a static field, because buildFormLocation reads its string resources through that
 * field. The request body is built by hand as key=value pairs: text fields are percent-encoded
 * with Uri.encode and integer counts are appended as they are. A charset failure, a network or
 * HTTP error, or a reply without the success marker all yield false.
 */
package org.elroria.kotel;

import android.content.Context;
import android.net.Uri;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProxyForm {
	
	/**
	 * Shared by submit and buildFormLocation and overwritten on every submit call; nothing
	 * synchronizes it, so concurrent submits share one value.
	 */
	private static Context context;
	
	/**
	 * Runs the whole network round trip on the calling thread and returns true only when the reply
	 * page contains the expected marker text.
	 */
	public static Boolean submit(Context context, String prayer, int prayerCount, String appVersionName, String model, String androidVersion, String language, String id, int todaysPrayerCount, String dimensions, String jerusalemTime) {
		ProxyForm.context = context;
		HttpPost httpPost = new HttpPost(buildFormLocation());
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		// Newlines become spaces before encoding, so a multi-line prayer is sent as one line, e.g.
		// "a\nb" is sent as "a%20b".
		String formData = "entry.2.single=" + Uri.encode(stripNewlines(prayer));
		formData += "&entry.1.single=" + prayerCount;
		formData += "&entry.3.single=" + Uri.encode(appVersionName);
		formData += "&entry.4.single=" + Uri.encode(model);
		formData += "&entry.5.single=" + Uri.encode(androidVersion);
		formData += "&entry.6.single=" + Uri.encode(language);
		formData += "&entry.0.single=" + Uri.encode(id);
		formData += "&entry.7.single=" + todaysPrayerCount;
		formData += "&entry.8.single=" + Uri.encode(dimensions);
		formData += "&entry.9.single=" + Uri.encode(jerusalemTime);
		formData += "&submit=Submit";
		try {
			HttpEntity httpEntity = new StringEntity(formData, "UTF-8");
			httpPost.setEntity(httpEntity);
		} catch (UnsupportedCharsetException exception) {
			exception.printStackTrace();
			return false;
		}
		HttpClient httpClient = new DefaultHttpClient();
		String webPageText;
		try {
			// BasicResponseHandler returns the body for a 2xx status and throws for statuses of
			// 300 or above, which the catch below turns into false.
			webPageText = httpClient.execute(httpPost, new BasicResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on both the success and failure paths, releasing the connections of the client
			// that this call created.
			httpClient.getConnectionManager().shutdown();
		}
		
		// Success is judged only from the reply body text, not from the status alone.
		if (webPageText.indexOf("Thanks!") > 0) {
			return true;
		} else {
			return false;
		}
	}

	private static String stripNewlines(String prayer) {
		// replaceAll treats its first argument as a regex, which here matches a literal newline;
		// carriage returns are left in place, and a null prayer throws NullPointerException.
		return prayer.replaceAll("\n", " ");
	}
	
	// The form address is assembled from string resource fragments.
	private static String buildFormLocation() {
		String dot = ".";
		String slash = "/";
		String questionmark = "?";
		String equals = "=";
		String underscore = "_";
		String ampersand = "&";
		StringBuilder formLocationBuilder = new StringBuilder();
		// Depends on the static context that submit sets, so this method must only run after that
		// assignment.
		formLocationBuilder.append(context.getString(R.string.https));
		formLocationBuilder.append(":");
		formLocationBuilder.append(slash);
		formLocationBuilder.append(slash);
		formLocationBuilder.append(context.getString(R.string.docs));
		formLocationBuilder.append(dot);
		formLocationBuilder.append(context.getString(R.string.google));
		formLocationBuilder.append(dot);
		formLocationBuilder.append(context.getString(R.string.com));
		formLocationBuilder.append(slash);
		formLocationBuilder.append(context.getString(R.string.spread));
		formLocationBuilder.append(context.getString(R.string.sheet));
		formLocationBuilder.append(slash);
		formLocationBuilder.append(context.getString(R.string.form));
		formLocationBuilder.append(context.getString(R.string.response));
		formLocationBuilder.append(questionmark);
		formLocationBuilder.append(context.getString(R.string.hl));
		formLocationBuilder.append(equals);
		formLocationBuilder.append(context.getString(R.string.en));
		formLocationBuilder.append(underscore);
		formLocationBuilder.append(context.getString(R.string.us));
		formLocationBuilder.append(ampersand);
		formLocationBuilder.append(context.getString(R.string.form));
		formLocationBuilder.append(context.getString(R.string.key));
		formLocationBuilder.append(equals);
		formLocationBuilder.append(context.getString(R.string.dhv));
		// Numeric pieces are interleaved with resource fragments, so the order of these appends
		// defines the key value and must not change.
		formLocationBuilder.append(Integer.toString(6));
		formLocationBuilder.append(context.getString(R.string.bnv));
		formLocationBuilder.append(context.getString(R.string.yuo));
		formLocationBuilder.append(context.getString(R.string.kyv));
		formLocationBuilder.append(Integer.toString(95));
		formLocationBuilder.append(context.getString(R.string.zfp));
		formLocationBuilder.append(context.getString(R.string.zav));
		formLocationBuilder.append(context.getString(R.string.rql));
		formLocationBuilder.append(context.getString(R.string.uxj));
		formLocationBuilder.append(context.getString(R.string.uue));
		formLocationBuilder.append(Integer.toString(6));
		formLocationBuilder.append(context.getString(R.string.mq));
		formLocationBuilder.append(ampersand);
		// The final query parameter is taken whole from one resource.
		formLocationBuilder.append(context.getString(R.string.ifq));
		return formLocationBuilder.toString();
	}

}

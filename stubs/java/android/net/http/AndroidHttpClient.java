/*
 * Stand-in for android.net.http.AndroidHttpClient, which left Android in API 23: only the static helper the base
 * library calls.
 */
package android.net.http;

import org.apache.http.HttpRequest;

public final class AndroidHttpClient {

	/** Asks the server for a gzip answer. */
	public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
		request.addHeader("Accept-Encoding", "gzip");
	}
}

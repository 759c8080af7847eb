/*
 * Fetches the helper settings page over HTTP GET and merges its key=value lines into the shared
 * HelperUrls map. onPreExecute builds the connection from the base URL plus the map's "HELPER"
 * path, doInBackground connects, reads a 200 response and parses it, and onPostExecute passes the
 * success flag to the listener, which must be set before the task completes. A failure at any
 * stage ends with success false rather than an exception.
 */
package app.helper;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import callback.HelperCallback;

/**
 * Asynchronous task to load the helper settings from the device.
 */
public class HelperFetchTask extends AsyncTask<Void, Void, Void> {

	private HelperCallback listener = null;
	private HttpURLConnection connection;

	private final String tag = "GetHelper";

	private HelperUrls urls = HelperUrls.getInstance();

	/**
	 * One minute, for the connect and for each read.
	 */
	final int timeoutMillis = 1000 * 60;

	boolean success;
	
	public void setListener(HelperCallback l) {
		listener = l;
	}
	
	@Override
	protected void onPreExecute() {

		try {

			// Prepare the fetch of settings 
			final String requestPath = urls.getBaseUrl() + urls.urls.get("HELPER");
			final URL requestUrl = new URL(requestPath);

			// success becomes true only once the URL parses; a failure before here leaves it
			// false, and a failed openConnection leaves connection null, so connect throws in
			// doInBackground and success is set false there.
			success = true;

			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setRequestMethod ("GET");
			connection.setConnectTimeout (timeoutMillis);
			connection.setReadTimeout (timeoutMillis);
			
		} catch (Exception e) {
		}
	}


	protected Void doInBackground(Void... params) {

		String responseStr = "";
		
		try {
			connection.connect();
			final int statusCode = connection.getResponseCode();

			// Any other status leaves the body empty, which parseResponse rejects for lacking the
			// version marker.
			if (statusCode == HttpURLConnection.HTTP_OK) {

				StringBuffer response = new StringBuffer();

				final InputStream is = connection.getInputStream();
				// Content-Encoding names a compression, not a charset; the page is read as UTF-8.
				final InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				final BufferedReader in = new BufferedReader(isr);
				String line;

				while ((line = in.readLine()) != null) { 
					response.append(line);
					response.append("\n");
				}

			    in.close();
			    isr.close();
			    is.close();
			    
			    responseStr = response.toString();
				}

			parseResponse(responseStr);
				
		} catch (Exception e) {
			success = false;
		}

		// connection is null when onPreExecute could not open it.
		if (connection != null) {
			connection.disconnect();
		}

		connection = null;
		
		return null;
	}

	@Override
	protected void onCancelled() {
		// doInBackground has already ended and disconnected by the time this runs.
		if (connection != null) {
			connection.disconnect();
		}
	}


	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

	protected void deliverResult(Void result) {
		listener.onHelperLoaded(success);
	}
	
	private void parseResponse(String response) {

		// The marker is looked for before URL-decoding, so it must appear literally in the page.
		if (response.indexOf("HELPER_VERSION") < 0) {
			success = false;
			return;
		}
		
		try
		{
			response = URLDecoder.decode(response, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// readLine already dropped raw line endings, but decoding can produce new CR characters
		// from escapes such as %0D, so all endings are unified to LF.
		response = response.replace("\r\n", "\n").replace("\r", "\n");

		final Pattern preRegex = Pattern.compile("<pre>", Pattern.CASE_INSENSITIVE);
		// Keeps only the text between the first <pre> and the following </pre>, matched in any
		// letter case; if either tag is absent, that side is not trimmed.
		String[] parts = preRegex.split(response);

		if (parts.length > 1) {
			response = parts[1];
		}

		final Pattern preEndRegex = Pattern.compile("</pre>", Pattern.CASE_INSENSITIVE);
		parts = preEndRegex.split(response);

		if (parts.length > 1) {
			response = parts[0];
		}

		parts = preEndRegex.split(response);

		response = parts[0];

		parts = response.split("\n");

		for (int i = 0; i < parts.length; i++) {
			// Splitting at the first "=" keeps later "=" in the value, so "A=b=c" stores key A
			// with value "b=c"; lines without "=" are skipped and a repeated key keeps the last
			// value.
			final String[] settingParts = parts[i].split("=", 2);

			if (settingParts.length > 1) {
				urls.urls.put(settingParts[0], settingParts[1]);
			}
		}
	}
}

/*
 * An AsyncTask that sends one form-encoded POST to the sync endpoint and passes the response body
 * to a listener. The caller creates it with an action id, adds post parameters, sets the listener,
 * then calls execute. The URL query carries the action, app id, a timestamp, a random request id,
 * a sequence number and Sync's session id. The body carries the app secret, app, device and user
 * details, the queued mediation events and any extra parameters. Any error or non-200 status gives
 * a null result, which onPostExecute passes to the listener unchanged.
 */
package com.belnebex.core;

import android.net.Uri;
import android.os.AsyncTask;

import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.utils.UtilsApplication;
import com.belnebex.utils.UtilsConnectivity;
import com.belnebex.utils.UtilsDateTime;
import com.belnebex.utils.UtilsString;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SyncTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "Core.SyncTask";
	/**
	 * A static counter shared by every task. Each doInBackground increments it and sends it as
	 * reqSeq, so the third task to run sends 3.
	 */
	private static int syncTaskIndex = 0;

	private String syncActionId;
	/**
	 * Stays null until the first accepted putPostParam, so tasks without extra parameters never
	 * allocate a map.
	 */
	private HashMap<String, String> postParams = null;
	private SyncTaskListener syncTaskListener = null;

	@SuppressWarnings("unused")
	private SyncTask() {}

	public SyncTask(String syncActionId) {
		this.syncActionId = syncActionId;
	}

	void setSyncTaskListener(SyncTaskListener syncTaskListener) {
		this.syncTaskListener = syncTaskListener;
	}

	/**
	 * An empty key or a null value is ignored, while an empty value is kept. Putting the same key
	 * twice keeps the last value.
	 */
	void putPostParam(String key, String value) {
		if (UtilsString.isNullOrEmpty(key) || value == null) {
			return;
		}
		if (this.postParams == null) {
			this.postParams = new HashMap<>();
		}
		this.postParams.put(key, value);
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection connection = null;
		String response = null;

		// The counter is incremented before the checks below, so a task that fails validation
		// still uses up a sequence number.
		syncTaskIndex++;

		try {
			// A missing app id or secret is thrown, caught below and returned as null. Sync then
			// records the attempt as a failed sync.
			if (UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId)) {
				throw new Exception("BelneBex_AppId is undefined");
			}

			if (UtilsString.isNullOrEmpty(Cfg.BelneBex_AppSecret)) {
				throw new Exception("BelneBex_appSecret is undefined");
			}

			// Uri.Builder percent-encodes each value, so an empty session id is sent as an empty
			// "sid" parameter.
			String requestUrl = Uri
				.parse("https://api7.mediation-sync.example/pub").buildUpon()
				.appendQueryParameter("apiver",				"7.0.2")
				.appendQueryParameter("cliver",				"7.0.17")
				.appendQueryParameter("action",				syncActionId)
				.appendQueryParameter("appId",				Cfg.BelneBex_AppId)
				.appendQueryParameter("reqTs",				UtilsDateTime.getDateTimeNow())
				.appendQueryParameter("reqId",				UtilsString.generateRandomString(12))
				.appendQueryParameter("reqSeq",				String.valueOf(syncTaskIndex))
				.appendQueryParameter("sid",				Sync.getInstance().getSessionId())
				.build().toString();

			Logger.debug(TAG, "doInBackground", "Request URL is: "+requestUrl);

			URL url = new URL(requestUrl);
			connection = (HttpURLConnection)url.openConnection();
			connection.setReadTimeout(10000 /* milliseconds */);
			connection.setConnectTimeout(10000 /* milliseconds */);
			// Asks for an uncompressed body, because the bytes read below are turned straight into
			// a String.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			// The builder is used only for its form encoding: getEncodedQuery gives
			// "appSecret=...&appBundleId=..." as the POST body.
			Uri.Builder postDataBuilder = new Uri.Builder()
				.appendQueryParameter("appSecret", 		Cfg.BelneBex_AppSecret)
				.appendQueryParameter("appBundleId", 	UtilsApplication.getBundleId())
				.appendQueryParameter("appVersion", 	UtilsApplication.getVersion())
				.appendQueryParameter("platform", 		"android")
				.appendQueryParameter("oslvl", 			UtilsApplication.getOsLevel())
				.appendQueryParameter("osver", 			UtilsApplication.getOsVersion())
				.appendQueryParameter("devmod", 		UtilsApplication.getDeviceModel())
				.appendQueryParameter("connection", 	UtilsConnectivity.getConnectionType())

				.appendQueryParameter("uiid", 			User.getInstance().getUserInnerId())
				.appendQueryParameter("usid", 			User.getInstance().getUserServerId())
				.appendQueryParameter("ucid", 			User.getInstance().getUserCustomId())
				.appendQueryParameter("gaid", 			User.getInstance().getGoogleAdId())

				.appendQueryParameter("evque",			MediationEventsGate.getInstance().getEventsStackString());

			// Extra parameters come after the fixed ones. HashMap gives no fixed order among them.
			if (this.postParams != null) {
				for (Map.Entry<String, String> item : this.postParams.entrySet()) {
					postDataBuilder.appendQueryParameter(item.getKey(), item.getValue());
				}
			}

			String postDataString = postDataBuilder.build().getEncodedQuery();

			// getOutputStream already opens the connection, so the connect() call after writing
			// makes no further connection.
			OutputStream out = connection.getOutputStream();

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.write(postDataString);
			writer.flush();
			writer.close();
			out.close();

			connection.connect();

			// getResponseCode waits for the server's reply. Any status but 200 becomes a null
			// result.
			if (connection.getResponseCode() != 200) {
				throw new Exception("ResponseCode is not 200");
			}

			DataInputStream in = new DataInputStream(connection.getInputStream());
			byte data[] = new byte[1024];
			int count = 0;

			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((count = in.read(data, 0, 1024)) != -1) {
				byteStream.write(data, 0, count);
			}

			byte[] rawData = byteStream.toByteArray();
			byteStream.close();
			// Decoded with the platform default charset, which is UTF-8 on Android.
			response = new String(rawData);
		} catch (Exception e) {
			// Failures are logged only at debug level, and the method returns the null set at the
			// start.
			Logger.debug(TAG, "doInBackground", e.getLocalizedMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	@Override
	protected void onPostExecute(String response) {
		// AsyncTask runs this on the UI thread. Without a listener the response is dropped.
		if (this.syncTaskListener != null) {
			this.syncTaskListener.onReceiveResponse(this, response);
		}
	}
}

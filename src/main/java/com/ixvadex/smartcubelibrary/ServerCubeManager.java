/*
 * Fetches the list of cubes offered by a server as JSON and gives the parsed ServerCubesList to a
 * listener. Creating the object starts the fetch at once: a toast announces it, and the download
 * and Gson parsing run off the main thread. The result then arrives in onPostExecute on the main
 * thread. The listener must be set with setOnFetchListCompleteListener before the task finishes,
 * and it receives null when the fetch or the parse failed.
 */
package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvadex.smartcubelibrary.pojo.ServerCubesList;

public class ServerCubeManager {
	Context context;
	/**
	 * True from onPreExecute until onPostExecute finishes.
	 */
	boolean isBackgroundSyncAsyncTaskRunning = false;
	OnFetchListCompleteListener onFetchListCompleteListener;

	public ServerCubeManager(Context context) {
		super();
		this.context = context;
		if (!isBackgroundSyncAsyncTaskRunning) {
			new BackgroundSyncAsyncTask().execute();
		}
	}

	/**
	 * Returns null when the download gives null or Gson cannot parse the text; otherwise it
	 * returns the parsed list.
	 */
	private ServerCubesList fetchServerCubesList(Context context) {
		ServerCubesList serverCubesListResult = null;
		Log.d(Constants.LOG_TAG, "Baslang\u00c4\u00b1c");
		String stringUrl = "http://www.cubehost.example/smartcube/version2/ServerCubesLists.json";
		HelperFile helperFile = new HelperFile();
		String jsonString = helperFile.fetchFileToString(stringUrl);
		Log.d(Constants.LOG_TAG, "jsonString result=" + jsonString);
		if (jsonString != null) {
			ServerCubesList serverCubesList = (ServerCubesList) jSonToObject(
					jsonString, ServerCubesList.class);
			if (serverCubesList != null) {
				Log.d(Constants.LOG_TAG, "B\u00c4\u00b1t\u00c4\u00b1s");
				serverCubesListResult = serverCubesList;
			}
		}
		return serverCubesListResult;
	}

	private class BackgroundSyncAsyncTask extends
			AsyncTask<Integer, Integer, String> {
		ServerCubesList serverCubesList;

		@Override
		protected void onPreExecute() {
			isBackgroundSyncAsyncTaskRunning = true;
			try {
				Toast.makeText(context,
						context.getString(R.string.toast_wait_getting_cubes),
						Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Returns the string "null" when nothing could be fetched and "true" otherwise; the other
		 * branches only log.
		 */
		@Override
		protected String doInBackground(Integer... dummyInt) {
			String result = "true";

			serverCubesList = fetchServerCubesList(context);
			if (serverCubesList == null) {
				Log.d(Constants.LOG_TAG, "----------serverCubesList is null");
				result = "null";
			} else {
				if (serverCubesList.getServerCubesLists() == null) {
					Log.d(Constants.LOG_TAG,
							"--------------serverCubesList getServerCubesList is null");
				} else if (!serverCubesList.getServerCubesLists().isEmpty()) {
					Log.d(Constants.LOG_TAG,
							"serverCubesList is not null="
									+ serverCubesList.getServerCubesLists()
											.get(0)
											.getPathImageCubePreview());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result.equalsIgnoreCase("null")) {
					Toast.makeText(context,
							context.getString(R.string.toast_fetching_failed),
							Toast.LENGTH_LONG).show();
				}
				if (result.equalsIgnoreCase("true")) {

				}
				// Runs on both outcomes, with null after a failure. If no listener was set, the
				// exception is caught below and the running flag is still reset.
				onFetchListCompleteListener.OnFetchListComplete(serverCubesList);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			isBackgroundSyncAsyncTaskRunning = false;
		}
	}

	public static Object jSonToObject(String jString, Class myClass) {
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		Object myGsonObject = null;
		try {
			myGsonObject = gson.fromJson(jString, myClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myGsonObject;
	}

	public interface OnFetchListCompleteListener {
		public void OnFetchListComplete(ServerCubesList serverCubesList);
	}

	public void setOnFetchListCompleteListener(
			OnFetchListCompleteListener onFetchListCompleteListener) {
		this.onFetchListCompleteListener = onFetchListCompleteListener;
	}

}

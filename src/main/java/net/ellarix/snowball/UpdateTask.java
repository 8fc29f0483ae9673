package net.ellarix.snowball;

import android.content.Context;
import android.os.AsyncTask;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the newest version code and its link from the update address (R.string.update_url), whose
 * answer is two lines: the version code, then the link. The callback runs on the UI thread, and
 * only for a version newer than versionCode; any failure is silent.
 */
class UpdateTask extends AsyncTask<Void, Void, Boolean>
{
	private static final int TIMEOUT = 5000; // milliseconds

	private final int mVersionCode;
	private final CheckUpdate.UpdateAvailableCallback mCallback;

	private int mNewVersion;
	private String mLink;

	public UpdateTask(int versionCode, CheckUpdate.UpdateAvailableCallback callback)
	{
		mVersionCode = versionCode;
		mCallback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		try
		{
			// The running application is the activity, so it gives access to the resources.
			String address = ((Context) Gdx.app).getString(R.string.update_url);
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try
			{
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					return false;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				try
				{
					mNewVersion = Integer.parseInt(reader.readLine().trim());
					mLink = reader.readLine();
				}
				finally
				{
					reader.close();
				}
			}
			finally
			{
				connection.disconnect();
			}
			if (mLink != null)
			{
				mLink = mLink.trim();
			}
			return mLink != null && !mLink.isEmpty();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean found)
	{
		if (found && mNewVersion > mVersionCode)
		{
			mCallback.callback(mNewVersion, mLink);
		}
	}
}

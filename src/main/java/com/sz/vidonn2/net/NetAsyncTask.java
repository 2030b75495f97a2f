package com.sz.vidonn2.net;

import android.os.AsyncTask;

/**
 * Sends one request in the background and hands the reply (or "-3") to onPostExecute on the UI
 * thread. The screens subclass it and override onPreExecute, onProgressUpdate and onPostExecute.
 */
public class NetAsyncTask extends AsyncTask<AESXmlStr, Integer, String> {

	@Override
	protected String doInBackground(AESXmlStr... params) {
		AESXmlStr xs = params[0];
		NetService ns = new NetService(xs.getUrl(), xs.getXmlstr(), xs.getParam());
		// Requests without fields go out as GET, as in NetManager.
		if (xs.getParam() == null) {
			return ns.HttpToServiceGet();
		}
		return ns.HttpToService();
	}
}

/*
 * Background IntentService that logs the data URI of each intent it receives and does nothing else
 * with it.
 */
package br.com.ralveno.util;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class RSSPullService extends IntentService {

	public RSSPullService() {
		super("RSSPullService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		Log.i("teste", "onHandleIntent");
		// Gets data from the incoming Intent
		String dataString = workIntent.getDataString();
		
		Log.i("teste", "asd"+dataString);
	}
}

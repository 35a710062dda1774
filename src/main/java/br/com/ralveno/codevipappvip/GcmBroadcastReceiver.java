package br.com.ralveno.codevipappvip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Receives the server's push messages (GCM) and hands each one on to the open main screen as the
 * "RESPONSE" broadcast its MyBroadcastReceiver reads: the message's "tipo" as EXTRA_OUT (3 = a new
 * tip, msg "idVip-idCidade") and its "msg".
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(GoogleCloudMessaging.getInstance(context).getMessageType(intent)))
			return;
		Intent resposta = new Intent("RESPONSE");
		resposta.putExtra("EXTRA_OUT", Integer.parseInt(intent.getStringExtra("tipo")));
		resposta.putExtra("msg", intent.getStringExtra("msg"));
		context.sendBroadcast(resposta);
	}
}

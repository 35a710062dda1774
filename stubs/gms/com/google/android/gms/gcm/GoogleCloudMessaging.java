/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services (outside
 * library, a push service, that can't be had here). Registering answers a registration id made
 * for this install: a random id kept in the app's SharedPreferences, so it stays the same.
 * Messages come as the broadcast com.google.android.c2dm.intent.RECEIVE, their data as extras.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	/** The type of a message the app's server sent (others tell of deleted or failed messages). */
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = context.getSharedPreferences("GoogleCloudMessaging", Context.MODE_PRIVATE);
			String id = prefs.getString("registration_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString("registration_id", id).commit();
			}
			return id;
		}
	}

	/** The type of a received message: its "message_type" extra, a plain message without one. */
	public String getMessageType(Intent intent) {
		String tipo = intent.getStringExtra("message_type");
		return tipo == null ? MESSAGE_TYPE_MESSAGE : tipo;
	}
}

/*
 * Stand-in for Google's push library (com.google.android.gms:play-services-gcm), which no registry
 * here serves. It holds only the members the app calls. register hands out a registration id made
 * on the device and kept per sender for this install; no push service is contacted, so pushes
 * arrive only as broadcasts to the app's GcmBroadcastReceiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /** The action of a pushed message's broadcast. */
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The "message_type" extra of a push broadcast; a broadcast without one is a plain message.
     * Null for an intent that is no push broadcast.
     */
    public String getMessageType(Intent intent) {
        // This stub returns a message_type extra whatever the intent's action, whereas the public
        // library returns null for any intent whose action is not the receive action.
        String type = intent.getStringExtra("message_type");
        if (type != null) {
            return type;
        }
        return ACTION_RECEIVE.equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
    }

    /**
     * Returns this install's registration id for the senders, made on the first call and the same
     * afterwards. Throws IOException when no sender is given.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String key = "registration_id:" + TextUtils.join(",", senderIds);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}

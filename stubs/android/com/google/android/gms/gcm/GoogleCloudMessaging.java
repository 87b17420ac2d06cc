package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Plain stand-in for GCM's GoogleCloudMessaging (not served). Registration makes a token locally;
 * pushes reach the app as intents to its own receiver, whose extras are the message data.
 */
public final class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** A new registration token, made locally. */
    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }

    /** The "message_type" extra, or "gcm" for a data message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}

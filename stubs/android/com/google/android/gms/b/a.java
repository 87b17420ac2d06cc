package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Plain stand-in for GCM's GoogleCloudMessaging (not served). Registration makes a token locally;
 * pushes reach the app as intents to its own receiver, whose extras are the message data.
 */
public final class a {

    private a() {
    }

    /** getInstance */
    public static a a(Context context) {
        return new a();
    }

    /** register: a new registration token, made locally */
    public String a(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }

    /** getMessageType: the "message_type" extra, or "gcm" for a data message */
    public String a(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}

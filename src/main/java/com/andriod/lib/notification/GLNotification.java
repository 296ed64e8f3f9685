/*
 * Holds one notification's context, title, body and tap intent in final fields set once by the
 * constructor. Each getter returns its field, and the fields are also public.
 */
package com.andriod.lib.notification;

import android.app.PendingIntent;
import android.content.Context;

/**
 * The values of one notification to post, with the intent that opening it sends.
 */
public class GLNotification {
    public final Context context;
    public final String title;
    public final String body;
    public final PendingIntent pendingIntent;

    /**
     * Keeps the references exactly as given and checks none for null, so a null shows up only
     * where the value is later used.
     */
    public GLNotification(Context context, String title, String body, PendingIntent pendingIntent) {
        this.context = context;
        this.title = title;
        this.body = body;
        this.pendingIntent = pendingIntent;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}

/*
 * Stand-in for Firebase Cloud Messaging's client, Google's push service, whose servers no machine
 * here reaches. It holds only the members the app calls: topics are logged under the tag
 * "FirebaseMessaging" and complete at once, and the token is one random value made per process.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i(TAG, "Subscribed to topic " + topic);
        return Tasks.forResult(null);
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}

// Stand-in for Firebase Cloud Messaging (firebase-messaging), whose push service cannot be had
// here: a push message and its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet())
            data.put(key, bundle.getString(key));
    }

    public Map<String, String> getData() {
        return data;
    }
}

// Stand-in for Firebase's push registration (firebase-iid), which cannot reach Google from here.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}

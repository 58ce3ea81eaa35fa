// Stand-in for the Facebook SDK's Graph API reply: a local "me" request never fails.
package com.facebook;

public class GraphResponse {
    public Object getError() {
        return null;
    }
}

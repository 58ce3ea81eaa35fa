// Stand-in for the Facebook SDK's sign-in: the token of a signed-in account, here the profile
// that the account holder gave on the stand-in sign-in page.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}

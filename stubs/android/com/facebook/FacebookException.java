// Stand-in for the Facebook SDK's sign-in (com.facebook:facebook-login), which cannot reach
// Facebook from here: only the members that the app calls, with a local sign-in page.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

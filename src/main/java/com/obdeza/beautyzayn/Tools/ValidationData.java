/*
 * Holds the checks for the login form's email and password fields; null fails both.
 */
package com.obdeza.beautyzayn.Tools;

import android.util.Patterns;

/**
 * Rules for the login form fields.
 */
public class ValidationData {

    public static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValid(String password) {
        // With the minimum of 6, "abcde" fails and "abcdef" passes.
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}

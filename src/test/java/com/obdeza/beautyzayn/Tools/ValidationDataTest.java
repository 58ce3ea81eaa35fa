/*
 * Checks ValidationData's e-mail and password rules at their edges.
 */
package com.obdeza.beautyzayn.Tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdeza.beautyzayn.AppTestBase;

import org.junit.Test;

/** The login form's rules. */
public class ValidationDataTest extends AppTestBase {

    @Test
    public void emailNeedsAUserAndADomain() {
        assertTrue(ValidationData.isEmailValid("amel@mail.example"));
        assertFalse(ValidationData.isEmailValid("amel@"));
        assertFalse(ValidationData.isEmailValid("amel mail.example"));
        // A null e-mail gives false rather than an exception.
        assertFalse(ValidationData.isEmailValid(null));
    }

    @Test
    public void passwordNeedsSixCharacters() {
        assertTrue(ValidationData.isPasswordValid("secret"));
        // Five characters fail and six pass, so six is the minimum.
        assertFalse(ValidationData.isPasswordValid("12345"));
    }
}

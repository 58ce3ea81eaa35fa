/*
 * Plain holder of an email address and a first and last name.
 */
package com.obdeza.beautyzayn.Share;

public class ActivateEmailDto {

    public String email;
    public String firstName;
    public String lastName;
}

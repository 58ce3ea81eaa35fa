/*
 * Plain holder of a login, a code and a new password.
 */
package com.obdeza.beautyzayn.Share;

public class ChangePasswordDto {

    public String login;
    public String code;
    public String newPassword;
}

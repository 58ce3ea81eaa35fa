/*
 * Static holders for a token and a login string, both starting empty.
 */
package com.obdeza.beautyzayn.Share;

public class TokenUser {
    public static String Token="";
    public static String Login="";
}

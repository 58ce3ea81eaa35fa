/*
 * Plain holder with a single public Id string field.
 */
package com.obdeza.beautyzayn.Tools;

public class ResponseId {
    public String Id;
}

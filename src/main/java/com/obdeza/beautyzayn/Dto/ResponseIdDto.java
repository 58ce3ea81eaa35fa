/*
 * Holds a single Id string and, unlike most of the DTOs here, does not implement Serializable.
 */
package com.obdeza.beautyzayn.Dto;

public class ResponseIdDto {
    public String Id;
}

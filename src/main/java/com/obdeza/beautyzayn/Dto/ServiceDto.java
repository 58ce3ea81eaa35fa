/*
 * Serializable service with integer ids, unlike the string ids in SalonServiceDto, plus a name and
 * an active byte.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class ServiceDto implements Serializable {
    public int idService;
    public int idCategory;
    public String name;
    public byte active;
}

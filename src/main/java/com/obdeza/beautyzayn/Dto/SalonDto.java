/*
 * Serializable full description of a salon: ids, contact fields, lat and lng as strings, seven
 * hour slots, service and expert lists, rating figures and flags held as bytes. The nested
 * SalonServiceDto and ExpertSalonDto classes are Serializable as well, which Java serialization of
 * this object needs.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;
import java.util.List;

public class SalonDto implements Serializable {
    public String idSalon;
    public int idTypeSalon;
    public String name;
    public String address;
    public String mobile;
    public String phone;
    public List<String> images;
    public String lat;
    public String lng;
    public String description;
    /**
     * h_1 to h_7 are seven hour strings, and each h_N pairs with the byte flag h_N_close that has
     * the same number.
     */
    public String h_1;
    public String h_2;
    public String h_3;
    public String h_4;
    public String h_5;
    public String h_6;
    public String h_7;
    public byte h_1_close;
    public byte h_2_close;
    public byte h_3_close;
    public byte h_4_close;
    public byte h_5_close;
    public byte h_6_close;
    public byte h_7_close;
    public List<SalonServiceDto> popularServices;
    public List<SalonServiceDto> salonServices;
    public List<ExpertSalonDto> experts;

    public byte isMan;
    public byte isWomen;
    public int idStatus;
    public byte active;
    public String dateC;
    public String dateU;
    public String idOwner;
    /**
     * The first three rates have the same names as the rates in VoteSalonDto; rate_avg and nbVote
     * sit beside them.
     */
    public float rate_staff;
    public float rate_clean;
    public float rate_ambience;
    public float distance;
    public int nbVote;
    public float rate_avg;
    public byte atHome;

    public String dateExpiration;
    public byte isTopRated;

}

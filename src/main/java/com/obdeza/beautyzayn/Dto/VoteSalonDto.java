/*
 * Serializable vote on a salon with three separate rates (clean, ambience, staff) instead of one.
 * Here idUserTo is an int, while the other vote DTOs hold it as a String.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class VoteSalonDto implements Serializable {
    public String idVote;
    public String idUserC;
    public String nameUserC;
    public int idUserTo;
    public int idSalon;
    public float rate_clean;
    public float rate_ambience;
    public float rate_staff;
    public String comment;
    public String responseComment;
    public String dateC;
}

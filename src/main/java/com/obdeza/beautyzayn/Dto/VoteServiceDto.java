/*
 * Serializable vote on one salon service, identified by the int idSalonService, with a rate, a
 * comment, a responseComment and the voter's id and name.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class VoteServiceDto implements Serializable {
    public String idVote;
    public String idUserC;
    public String nameUserC;
    public String idUserTo;
    public int idSalonService;
    public float rate;
    public String comment;
    public String responseComment;
    public String dateC;
}

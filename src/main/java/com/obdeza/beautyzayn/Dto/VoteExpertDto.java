/*
 * Serializable vote on an expert, identified by the int idExpert, with the voter's id and name, a
 * rate, a comment and a responseComment.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class VoteExpertDto implements Serializable {
    public String idVote;
    public String idUserC;
    public String nameUserC;
    public String idUserTo;
    public int idExpert;
    public float rate;
    public String comment;
    public String responseComment;
    public String dateC;
}

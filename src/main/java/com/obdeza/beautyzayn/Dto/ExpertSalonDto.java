/*
 * Serializable record of one expert, linked to a salon by idSalon, with a rate and nbVote, a name,
 * title, aboutMe, an active byte and a dateC string.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class ExpertSalonDto implements Serializable {

    public int idExpert;
    public String img;
    public int idSalon;
    public float rate;
    public int nbVote;
    public String firstName;
    public String lastName;
    public String title;
    public String aboutMe;
    public byte active;
    public String dateC;

}

/*
 * Serializable pair of int confirmation flags, one for the user and one for the owner, for one
 * salon request.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class RequestSalonConfirmationDto implements Serializable {
    public String idRequestSalon;
    public int isConfirmedUser;
    public int isConfirmedOwner;
}

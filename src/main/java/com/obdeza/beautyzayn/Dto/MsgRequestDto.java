/*
 * Serializable message tied to a salon request by idRequestSalon, with sender and recipient ids, a
 * sent byte flag and a dateC string.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class MsgRequestDto implements Serializable {

//region propriete
    public String idMessageRequest;
    public String idRequestSalon;
    public String idUserFrom;
    public String idUserTo;
    public byte sent;
    public String message;
    public String dateC;

    //endregion
}

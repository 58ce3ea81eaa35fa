/*
 * Serializable salon request with salon, sender and recipient ids, start date and time as strings,
 * a status id, the requested services, and the salon's rate, vote count and images.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;
import java.util.List;

public class RequestSalonDto implements Serializable {
    public String idRequestSalon;
    public String idSalon;
    public String nameSalon;
    public String nameUserFrom;
    public String startTime;
    public String startDate;
    public String message;
    public String dateC;
    public String idStatus;
    public String idUserFrom;
    public String idUserTo;
    /**
     * Each element is a RequestSalonServiceDto, which carries its own idRequestSalon besides the
     * one on this object.
     */
    public List<RequestSalonServiceDto> services;
    public float rateSalon;
    public int nbVoteSalon;
    public List<String> images;

}

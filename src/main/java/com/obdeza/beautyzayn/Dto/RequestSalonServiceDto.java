/*
 * Serializable line of a salon request that links one salon service to the request, with its name
 * and price.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class RequestSalonServiceDto implements Serializable {
    public String nameService;
    public float price;
    public String idRequestSalon;
    public String idSalonService;

    /**
     * Declaring this constructor removes the implicit no-argument one, so new instances have to
     * supply all four values.
     */
    public RequestSalonServiceDto(String idRequestSalon, String idSalonService, String nameService, float price){
        this.idRequestSalon=idRequestSalon;
        this.idSalonService=idSalonService;
        this.nameService=nameService;
        this.price=price;
    }
}

/*
 * Serializable service offered by a salon, linking salon, service, category and type-category ids
 * as strings, with price, discount, oldPrice, nbMinutes, names and rating figures.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class SalonServiceDto  implements Serializable {
    public String idSalonService;
    public String idSalon;
    public String idService;
    public String idTypeCategory;
    public String idCategory;
    public float price;
    public float discount;
    public String detail;
    public byte active;
    public String nameService;
    public int nbMinutes;
    public String nameCategory;
    public int nbVote;
    public float rate;
    public byte isMinPrice;
    public float oldPrice;

}

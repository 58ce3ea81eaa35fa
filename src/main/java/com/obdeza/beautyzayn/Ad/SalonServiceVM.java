/*
 * Plain public-field holder for one salon service's price, discount, duration, category and flags.
 */
package com.obdeza.beautyzayn.Ad;

class SalonServiceVM {

    public String idSalonService;
    public String detail;
    public String idCategory;
    public float price;
    public float discount;
    public float oldPrice;
    public byte active;
    public String name_service;
    public int nbMinutes;
    public byte isMinPrice;
    public String idTypeCategory;
}

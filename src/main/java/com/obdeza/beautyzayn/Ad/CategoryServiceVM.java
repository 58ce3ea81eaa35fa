/*
 * Pairs a category id with the list of salon services under it.
 */
package com.obdeza.beautyzayn.Ad;

import com.obdeza.beautyzayn.Dto.SalonServiceDto;

import java.util.ArrayList;

public class CategoryServiceVM {
    public int idCategory;
    public ArrayList<SalonServiceDto> salonServiceList;
}

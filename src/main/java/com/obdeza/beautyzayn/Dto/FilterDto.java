/*
 * Serializable filter values: integer lists for types and equip, single numeric limits,
 * rate_accept, and a price range from minPrice to maxPrice.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;
import java.util.List;

public class FilterDto implements Serializable {
    public float rate_accept;
    public List<Integer> types;
    public List<Integer> equip;
    public int nbSeat;
    public int engine;
    public int transm;
    public int age;
    public int nbKm;
    public float minPrice;
    public float maxPrice;
}

/*
 * Global mutable filter state for ad searches, written by screens such as the address picker.
 * Coordinates are kept as strings and start at "0".
 */
package com.obdeza.beautyzayn.Tools;

import java.util.ArrayList;
import java.util.List;

public class FiltersAd {
    public static String idAd="";
    public static String currentAddress="";
    public static String currentLongitude="0";
    public static String currentLatitude="0";
    public static int distance=0;
    public static byte isMan=0;
    public static byte isWomen=0;
    public static byte isTopRated=0;
    public static int idTypeCategory=-1;
    public static List<Integer> idCategoryList = new ArrayList<>();
    public static String bookingDate= "";
    public static String bookingTime= "";

}

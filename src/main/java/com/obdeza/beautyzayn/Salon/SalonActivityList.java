package com.obdeza.beautyzayn.Salon;

/**
 * The owner's salon list. Only its reload flag is used: the salon screens raise it after a save.
 */
public class SalonActivityList {
    public static boolean reloadSalonsList = false;
}

/*
 * Plain holder for one row of the t_requestsalonchange table. It has two int fields with getters
 * and setters, plus constants giving each column's table name, zero-based position and column
 * name.
 */
package com.obdeza.beautyzayn.Entity;

public class RequestSalonChange {

    public static final String TABLE_REQUESTSALONCHANGE = "t_requestsalonchange";

    /**
     * Each _NUM position pairs with the _NAME constant after it, so the two must change together
     * when the column order changes.
     */
    public static final int COL_IDREQUESTSALON_NUM = 0;
    public static final String COL_IDREQUESTSALON_NAME = "idRequestSalon";
    public static final int COL_IDSTATUS_NUM = 1;
    public static final String COL_IDSTATUS_NAME = "idStatus";

    private int idRequestSalon;
    private int idStatus;

    public int getIdRequestSalon() {
        return idRequestSalon;
    }

    public int getIdStatus() {
        return idStatus;
    }

    public void setIdRequestSalon(int idRequestSalon) {
        this.idRequestSalon = idRequestSalon;
    }

    public void setIdStatus(int idStatus) {
        this.idStatus = idStatus;
    }
}

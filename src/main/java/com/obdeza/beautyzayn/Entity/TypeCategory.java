/*
 * Plain holder for one row of the t_typecategory table: an int id and a name with getters and
 * setters. Constants give the table name and each column's zero-based position and name.
 */
package com.obdeza.beautyzayn.Entity;

public class TypeCategory {

    public static final String TABLE_TYPECATEGORY = "t_typecategory";

    /**
     * Positions start at 0 and pair with the _NAME constant that follows.
     */
    public static final int COL_ID_TYPE_CATEGORY_NUM = 0;
    public static final String COL_ID_TYPE_CATEGORY_NAME = "id_type_category";
    public static final int COL_NAME_NUM = 1;
    public static final String COL_NAME_NAME = "name";

    private int id_type_category;
    private String name;

    public int getId_type_category() {
        return id_type_category;
    }

    public String getName() {
        return name;
    }

    public void setId_type_category(int id_type_category) {
        this.id_type_category = id_type_category;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Serializable holder for a category's id, its type-category id and its name, all as strings.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class CategoryDto implements Serializable {
    public String idCategory;
    public String idTypeCategory;
    public String name;
}

/*
 * Has the same fields as CategoryDto plus the hasDiscountService flag, and is serializable.
 */
package com.obdeza.beautyzayn.Dto;

import java.io.Serializable;

public class CategoryVM implements Serializable {
    public String idCategory;
    public String idTypeCategory;
    public String name;
    public boolean hasDiscountService;
}

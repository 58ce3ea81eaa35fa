/*
 * Not serializable: int img_selected and img_deselected values, with a name, an id and two boolean
 * flags.
 */
package com.obdeza.beautyzayn.Dto;

public class TypeCategoryVM {
    public int img_selected;
    public int img_deselected;
    public String name;
    public String idTypeCategory;
    public boolean selected;
    public boolean isVisibleBadge;
}

package com.obdeza.beautyzayn.Share;

/**
 * A spinner row: the id of the chosen thing, and the label that the row shows.
 */
public class ItemSpinner {
    public int id;
    public String label;

    public ItemSpinner(int id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}

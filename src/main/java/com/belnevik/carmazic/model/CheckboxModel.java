package com.belnevik.carmazic.model;

/**
 * One row of a filter list: its text and whether it is chosen.
 */
public class CheckboxModel {
    private final String key;
    private boolean selected;

    public CheckboxModel(String key, boolean selected) {
        this.key = key;
        this.selected = selected;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggle() {
        selected = !selected;
    }
}

/*
 * Immutable label-and-index pair; toString returns only the label, so printing the object shows
 * the label while getIndex keeps the number.
 */
package com.dalvetix.emudhraesignaar.models;

public class LabeledValue {
    private final String label;
    private final int index;

    public LabeledValue(String label, int index) {
        this.label = label;
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return label;
    }
}

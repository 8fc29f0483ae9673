// Stand-in for TWL's IntegerModel.
package de.matthiasmann.twl.model;

public interface IntegerModel
{
    int getValue();

    void setValue(int value);
}

// Stand-in for TWL's BooleanModel.
package de.matthiasmann.twl.model;

public interface BooleanModel
{
    boolean getValue();

    void setValue(boolean value);
}

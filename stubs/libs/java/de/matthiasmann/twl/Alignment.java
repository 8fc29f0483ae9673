// Stand-in for TWL's Alignment: only held, since nothing is drawn.
package de.matthiasmann.twl;

public enum Alignment
{
    LEFT, CENTER
}

// Stand-in for TWL's Renderer: a type only, since nothing is drawn.
package de.matthiasmann.twl.renderer;

public interface Renderer
{
}

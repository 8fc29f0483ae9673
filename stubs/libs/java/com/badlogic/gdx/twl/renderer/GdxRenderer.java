// Stand-in for libGDX's TWL renderer: a type only, since nothing is drawn.
package com.badlogic.gdx.twl.renderer;

import de.matthiasmann.twl.renderer.Renderer;

public class GdxRenderer implements Renderer
{
}

// Stand-in for libGDX 0.9.9's native Shape methods: a JBox2D shape.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.physics.box2d.Shape;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Shape.class, callNativeMethodsByDefault = true)
public class ShadowShape {

	private static org.jbox2d.collision.shapes.Shape get(long addr) {
		return Handles.get(addr);
	}

	@Implementation
	protected static float jniGetRadius(long addr) {
		return get(addr).m_radius;
	}

	@Implementation
	protected static void jniSetRadius(long addr, float radius) {
		get(addr).m_radius = radius;
	}

	@Implementation
	protected static void jniDispose(long addr) {
		Handles.free(get(addr));
	}

	/** 0 circle, 1 edge, 2 polygon, 3 chain, in both libraries */
	@Implementation
	protected static int jniGetType(long addr) {
		return get(addr).getType().ordinal();
	}
}

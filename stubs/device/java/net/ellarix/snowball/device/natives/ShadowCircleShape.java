// Stand-in for libGDX 0.9.9's native CircleShape methods: a JBox2D circle.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.physics.box2d.CircleShape;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CircleShape.class, callNativeMethodsByDefault = true)
public class ShadowCircleShape {

	@Implementation
	protected static long newCircleShape() {
		// Returns a Handles key for a JBox2D circle, not a native b2CircleShape pointer.
		return Handles.of(new org.jbox2d.collision.shapes.CircleShape());
	}

	@Implementation
	protected static void jniGetPosition(long addr, float[] position) {
		org.jbox2d.collision.shapes.CircleShape circle = Handles.get(addr);
		position[0] = circle.m_p.x;
		position[1] = circle.m_p.y;
	}
}

// Stand-in for libGDX 0.9.9's native Contact methods: a JBox2D contact.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.physics.box2d.Contact;

import org.jbox2d.collision.WorldManifold;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Contact.class, callNativeMethodsByDefault = true)
public class ShadowContact {
	private static final WorldManifold worldManifold = new WorldManifold();

	private static org.jbox2d.dynamics.contacts.Contact get(long addr) {
		return Handles.get(addr);
	}

	/**
	 * Fills the normal, then each point's x and y, and gives the number of points.
	 */
	@Implementation
	protected static int jniGetWorldManifold(long addr, float[] manifold) {
		org.jbox2d.dynamics.contacts.Contact contact = get(addr);
		contact.getWorldManifold(worldManifold);
		int count = contact.getManifold().pointCount;
		manifold[0] = worldManifold.normal.x;
		manifold[1] = worldManifold.normal.y;
		for (int i = 0; i < count; i++) {
			manifold[2 + i * 2] = worldManifold.points[i].x;
			manifold[2 + i * 2 + 1] = worldManifold.points[i].y;
		}
		return count;
	}

	@Implementation
	protected static boolean jniIsTouching(long addr) {
		return get(addr).isTouching();
	}

	@Implementation
	protected static void jniSetEnabled(long addr, boolean flag) {
		get(addr).setEnabled(flag);
	}

	@Implementation
	protected static long jniGetFixtureA(long addr) {
		// Handles.of looks the fixture up by identity, so it returns the same address
		// jniCreateFixture gave it, as a native pointer would be.
		return Handles.of(get(addr).getFixtureA());
	}

	@Implementation
	protected static long jniGetFixtureB(long addr) {
		return Handles.of(get(addr).getFixtureB());
	}
}

// Stand-in for libGDX 0.9.9's native PolygonShape methods: a JBox2D polygon.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.physics.box2d.PolygonShape;

import org.jbox2d.common.Vec2;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PolygonShape.class, callNativeMethodsByDefault = true)
public class ShadowPolygonShape {

	private static org.jbox2d.collision.shapes.PolygonShape get(long addr) {
		return Handles.get(addr);
	}

	@Implementation
	protected static long newPolygonShape() {
		return Handles.of(new org.jbox2d.collision.shapes.PolygonShape());
	}

	/**
	 * len floats from offset, x and y by turns. Like the native library, JBox2D keeps their
	 * convex hull.
	 */
	@Implementation
	protected static void jniSet(long addr, float[] verts, int offset, int len) {
		Vec2[] vertices = new Vec2[len / 2];
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = new Vec2(verts[offset + i * 2], verts[offset + i * 2 + 1]);
		}
		get(addr).set(vertices, vertices.length);
	}

	@Implementation
	protected static void jniSetAsBox(long addr, float hx, float hy) {
		get(addr).setAsBox(hx, hy);
	}

	@Implementation
	protected static int jniGetVertexCount(long addr) {
		return get(addr).getVertexCount();
	}

	@Implementation
	protected static void jniGetVertex(long addr, int index, float[] verts) {
		Vec2 vertex = get(addr).getVertex(index);
		verts[0] = vertex.x;
		verts[1] = vertex.y;
	}
}

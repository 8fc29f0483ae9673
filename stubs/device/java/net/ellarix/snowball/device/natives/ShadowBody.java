// Stand-in for libGDX 0.9.9's native Body methods: a JBox2D body.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.physics.box2d.Body;

import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Filter;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Getters fill the float array that libGDX reads them from.
 */
@Implements(value = Body.class, callNativeMethodsByDefault = true)
public class ShadowBody {

	/**
	 * An address that Handles does not hold throws IllegalStateException here, where the native
	 * binding would use it as a raw b2Body pointer.
	 */
	private static org.jbox2d.dynamics.Body get(long addr) {
		return Handles.get(addr);
	}

	/** Drops a fixture that Box2D destroys, and its shape. */
	static void forget(Fixture fixture) {
		Handles.free(fixture.getShape());
		Handles.free(fixture);
	}

	/**
	 * Filter bits are unsigned 16-bit values in Box2D and shorts in libGDX.
	 */
	@Implementation
	protected static long jniCreateFixture(long addr, long shapeAddr, float friction, float restitution, float density,
		boolean isSensor, short filterCategoryBits, short filterMaskBits, short filterGroupIndex) {
		FixtureDef def = new FixtureDef();
		def.shape = Handles.<Shape> get(shapeAddr);
		def.friction = friction;
		def.restitution = restitution;
		def.density = density;
		def.isSensor = isSensor;
		def.filter = new Filter();
		// JBox2D keeps filter bits in an int, so the mask drops sign extension: a short of -1
		// becomes 65535, the same bits native Box2D reads as uint16.
		def.filter.categoryBits = filterCategoryBits & 0xffff;
		def.filter.maskBits = filterMaskBits & 0xffff;
		def.filter.groupIndex = filterGroupIndex;
		return Handles.of(get(addr).createFixture(def));
	}

	@Implementation
	protected static long jniCreateFixture(long addr, long shapeAddr, float density) {
		return Handles.of(get(addr).createFixture(Handles.<Shape> get(shapeAddr), density));
	}

	@Implementation
	protected static void jniSetTransform(long addr, float positionX, float positionY, float angle) {
		get(addr).setTransform(new Vec2(positionX, positionY), angle);
	}

	/** x, y, cos, sin */
	@Implementation
	protected static void jniGetTransform(long addr, float[] vals) {
		Transform transform = get(addr).getTransform();
		vals[0] = transform.p.x;
		vals[1] = transform.p.y;
		vals[2] = transform.q.c;
		vals[3] = transform.q.s;
	}

	@Implementation
	protected static void jniGetPosition(long addr, float[] position) {
		Vec2 p = get(addr).getPosition();
		position[0] = p.x;
		position[1] = p.y;
	}

	@Implementation
	protected static float jniGetAngle(long addr) {
		return get(addr).getAngle();
	}

	@Implementation
	protected static void jniSetLinearVelocity(long addr, float x, float y) {
		get(addr).setLinearVelocity(new Vec2(x, y));
	}

	@Implementation
	protected static void jniGetLinearVelocity(long addr, float[] velocity) {
		Vec2 v = get(addr).getLinearVelocity();
		velocity[0] = v.x;
		velocity[1] = v.y;
	}

	@Implementation
	protected static void jniSetAngularVelocity(long addr, float omega) {
		get(addr).setAngularVelocity(omega);
	}

	@Implementation
	protected static void jniResetMassData(long addr) {
		get(addr).resetMassData();
	}

	/** 0 static, 1 kinematic, 2 dynamic, in both libraries */
	@Implementation
	protected static int jniGetType(long addr) {
		return get(addr).getType().ordinal();
	}

	@Implementation
	protected static void jniSetBullet(long addr, boolean flag) {
		get(addr).setBullet(flag);
	}

	@Implementation
	protected static void jniSetAwake(long addr, boolean flag) {
		get(addr).setAwake(flag);
	}

	@Implementation
	protected static boolean jniIsAwake(long addr) {
		return get(addr).isAwake();
	}

	@Implementation
	protected static boolean jniIsActive(long addr) {
		return get(addr).isActive();
	}
}

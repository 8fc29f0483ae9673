// Stand-in for libGDX 0.9.9's native World methods: a JBox2D world.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.physics.box2d.World;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jbox2d.callbacks.ContactFilter;
import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The contact filter and listener call the World's own Java callbacks, which look fixtures and
 * contacts up by address. As with the native library, the listener also hears the contacts that
 * destroyBody ends.
 */
@Implements(value = World.class, callNativeMethodsByDefault = true)
public class ShadowWorld {
	private static final Method contactFilter = callback("contactFilter", long.class, long.class);
	private static final Method beginContact = callback("beginContact", long.class);
	private static final Method endContact = callback("endContact", long.class);
	private static final Method preSolve = callback("preSolve", long.class, long.class);
	private static final Method postSolve = callback("postSolve", long.class, long.class);
	private static final Method reportRayFixture = callback("reportRayFixture", long.class, float.class, float.class,
		float.class, float.class, float.class);

	@RealObject
	private World world;

	private static Method callback(String name, Class<?>... parameterTypes) {
		try {
			Method method = World.class.getDeclaredMethod(name, parameterTypes);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private Object call(Method method, Object... args) {
		try {
			return method.invoke(world, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static org.jbox2d.dynamics.World get(long addr) {
		return Handles.get(addr);
	}

	@Implementation
	protected long newWorld(float gravityX, float gravityY, boolean doSleep) {
		org.jbox2d.dynamics.World box2d = new org.jbox2d.dynamics.World(new Vec2(gravityX, gravityY));
		box2d.setAllowSleep(doSleep);
		box2d.setContactFilter(new ContactFilter() {
			@Override
			public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB) {
				return (Boolean) call(contactFilter, Handles.of(fixtureA), Handles.of(fixtureB));
			}
		});
		box2d.setContactListener(new ContactListener() {
			@Override
			public void beginContact(Contact contact) {
				call(beginContact, Handles.of(contact));
			}

			@Override
			public void endContact(Contact contact) {
				call(endContact, Handles.of(contact));
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
				call(preSolve, Handles.of(contact), Handles.of(oldManifold));
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
				call(postSolve, Handles.of(contact), Handles.of(impulse));
			}
		});
		return Handles.of(box2d);
	}

	/** Forgets the world; a JBox2D world holds nothing native to free. */
	@Implementation
	protected void jniDispose(long addr) {
		Handles.free(get(addr));
	}

	@Implementation
	protected static void setUseDefaultContactFilter(boolean use) {
	}

	@Implementation
	protected static long jniCreateBody(long addr, int type, float positionX, float positionY, float angle,
		float linearVelocityX, float linearVelocityY, float angularVelocity, float linearDamping, float angularDamping,
		boolean allowSleep, boolean awake, boolean fixedRotation, boolean bullet, boolean active, float gravityScale) {
		BodyDef def = new BodyDef();
		def.type = BodyType.values()[type];
		def.position.set(positionX, positionY);
		def.angle = angle;
		def.linearVelocity.set(linearVelocityX, linearVelocityY);
		def.angularVelocity = angularVelocity;
		def.linearDamping = linearDamping;
		def.angularDamping = angularDamping;
		def.allowSleep = allowSleep;
		def.awake = awake;
		def.fixedRotation = fixedRotation;
		def.bullet = bullet;
		def.active = active;
		def.gravityScale = gravityScale;
		return Handles.of(get(addr).createBody(def));
	}

	@Implementation
	protected static void jniDestroyBody(long addr, long bodyAddr) {
		Body body = Handles.get(bodyAddr);
		for (Fixture fixture = body.getFixtureList(); fixture != null; fixture = fixture.getNext()) {
			ShadowBody.forget(fixture);
		}
		get(addr).destroyBody(body);
		Handles.free(body);
	}

	@Implementation
	protected static void jniStep(long addr, float timeStep, int velocityIterations, int positionIterations) {
		get(addr).step(timeStep, velocityIterations, positionIterations);
	}

	@Implementation
	protected static void jniSetContiousPhysics(long addr, boolean flag) {
		get(addr).setContinuousPhysics(flag);
	}

	@Implementation
	protected static void jniSetGravity(long addr, float gravityX, float gravityY) {
		get(addr).setGravity(new Vec2(gravityX, gravityY));
	}

	@Implementation
	protected static int jniGetContactCount(long addr) {
		return get(addr).getContactCount();
	}

	@Implementation
	protected static void jniGetContactList(long addr, long[] contacts) {
		int i = 0;
		for (Contact contact = get(addr).getContactList(); contact != null; contact = contact.getNext()) {
			contacts[i++] = Handles.of(contact);
		}
	}

	@Implementation
	protected void jniRayCast(long addr, float aX, float aY, float bX, float bY) {
		get(addr).raycast((fixture, point, normal, fraction) -> (Float) call(reportRayFixture, Handles.of(fixture),
			point.x, point.y, normal.x, normal.y, fraction), new Vec2(aX, aY), new Vec2(bX, bY));
	}
}

// Stand-in for libGDX 0.9.9's native library (libgdx.so), which exists for x86 only.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadows that do in Java what the native methods the game reaches do, with Box2D
 * done by JBox2D 2.2.1.1 (libGDX 0.9.9 wraps Box2D 2.2.1). Every shadow calls the real binding of
 * the natives it leaves out, so a missed one throws UnsatisfiedLinkError instead of returning 0.
 * JavaNativesRunner runs a test with them.
 */
public final class JavaNatives {
	private static final Class<?>[] SHADOWS = {NativesLoader.class, ShadowMatrix4.class, ShadowBufferUtils.class,
		ShadowGdx2DPixmap.class, ShadowWorld.class, ShadowBody.class, ShadowFixture.class, ShadowContact.class,
		ShadowShape.class, ShadowCircleShape.class, ShadowPolygonShape.class, UnreachedManifold.class,
		UnreachedContactImpulse.class, UnreachedEdgeShape.class, UnreachedChainShape.class, UnreachedJoint.class,
		UnreachedEtc1.class};

	private JavaNatives() {
	}

	/**
	 * True with -Dgdx.javaNatives=true, or on a JVM that is not x86, where libgdx.so cannot load.
	 */
	public static boolean needed() {
		String arch = System.getProperty("os.arch", "");
		return Boolean.getBoolean("gdx.javaNatives") || !arch.matches("x86|i[3-6]86|amd64|x86_64");
	}

	/**
	 * The given shadows followed by these. Robolectric instruments each shadowed class.
	 */
	public static Class<?>[] addTo(Class<?>[] shadows) {
		Class<?>[] all = Arrays.copyOf(shadows, shadows.length + SHADOWS.length);
		System.arraycopy(SHADOWS, 0, all, shadows.length, SHADOWS.length);
		return all;
	}

	/** The natives are these shadows, so nothing is loaded. */
	@Implements(GdxNativesLoader.class)
	public static class NativesLoader {
		@Implementation
		protected static void load() {
		}
	}

	// Classes with natives the game does not reach: all of them fail loudly.
	@Implements(value = Manifold.class, callNativeMethodsByDefault = true)
	public static class UnreachedManifold {
	}

	@Implements(value = ContactImpulse.class, callNativeMethodsByDefault = true)
	public static class UnreachedContactImpulse {
	}

	@Implements(value = EdgeShape.class, callNativeMethodsByDefault = true)
	public static class UnreachedEdgeShape {
	}

	@Implements(value = ChainShape.class, callNativeMethodsByDefault = true)
	public static class UnreachedChainShape {
	}

	@Implements(value = Joint.class, callNativeMethodsByDefault = true)
	public static class UnreachedJoint {
	}

	@Implements(value = ETC1.class, callNativeMethodsByDefault = true)
	public static class UnreachedEtc1 {
	}
}

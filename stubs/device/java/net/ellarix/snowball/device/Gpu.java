// Device stand-in: an EGL and a GL that answer every call and draw nothing, in place of a GPU.
package net.ellarix.snowball.device;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The GPU stand-in: an EGL and a GL that answer every call and draw nothing. Booleans answer true for EGL
 * and false for GL, numbers 0, objects null, and glGetString a fixed name.
 */
public final class Gpu
{
	private static final EGL10 EGL = (EGL10) proxy(EGL10.class, true);
	private static final GL11 GL = (GL11) proxy(GL11.class, false);

	private Gpu()
	{
	}

	public static EGL10 egl()
	{
		return EGL;
	}

	public static GL10 gl()
	{
		return GL;
	}

	private static Object proxy(Class<?> type, final boolean yes)
	{
		return Proxy.newProxyInstance(Gpu.class.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			Class<?> r = m.getReturnType();
			if (r == boolean.class) return yes;
			if (r == int.class) return 0;
			if (r == String.class) return "GPU stand-in";
			return null;
		});
	}
}

// Device stand-in: an EGL and a GL that answer every call and draw nothing, in place of a GPU.
package net.ellarix.snowball.device;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The GPU stand-in: an EGL and a GL that answer every call and draw nothing. Booleans answer true for EGL
 * and false for GL, numbers 0, objects null, and glGetString a fixed name. glGen* hands out fresh names, as a
 * driver does, so that a texture or buffer holds one until it is deleted.
 */
public final class Gpu
{
	private static final EGL10 EGL = (EGL10) proxy(EGL10.class, true);
	private static final GL11 GL = (GL11) proxy(GL11.class, false);
	private static int names;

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
			if (m.getName().startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer)
			{
				for (int i = 0; i < (Integer) args[0]; i++)
				{
					((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, ++names);
				}
				return null;
			}
			Class<?> r = m.getReturnType();
			if (r == boolean.class) return yes;
			if (r == int.class) return 0;
			if (r == String.class) return "GPU stand-in";
			return null;
		});
	}
}

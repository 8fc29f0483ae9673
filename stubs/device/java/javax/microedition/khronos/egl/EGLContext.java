// Stand-in for Android's javax.microedition.khronos.egl.EGLContext on the test class path: the real class
// initialises a native EGL, which Robolectric can't run. getEGL() answers with the device's EGL stand-in.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

import net.ellarix.snowball.device.Gpu;

public abstract class EGLContext
{
	public static EGL getEGL()
	{
		return Gpu.egl();
	}

	public abstract GL getGL();
}

// Stand-in for Android's com.google.android.gles_jni.EGLContextImpl on the test class path: EGL10's
// constants construct one, and the real class holds a native GLImpl. This one hands out the GL stand-in.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

import net.ellarix.snowball.device.Gpu;

public class EGLContextImpl extends EGLContext
{
	long mEGLContext;

	public EGLContextImpl(long ctx)
	{
		mEGLContext = ctx;
	}

	@Override
	public GL getGL()
	{
		return Gpu.gl();
	}
}

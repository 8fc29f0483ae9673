package net.ellarix.snowball;

import android.os.Debug;

/**
 * Method tracing through android.os.Debug; the trace is written under the given name.
 */
public class AndroidProfiler implements Profiler
{
	private boolean mIsProfiling = false;

	@Override
	public boolean isProfiling()
	{
		return mIsProfiling;
	}

	@Override
	public void startProfiling(String name)
	{
		if (!mIsProfiling)
		{
			Debug.startMethodTracing(name);
			mIsProfiling = true;
		}
	}

	@Override
	public void stopProfiling()
	{
		if (mIsProfiling)
		{
			Debug.stopMethodTracing();
			mIsProfiling = false;
		}
	}
}

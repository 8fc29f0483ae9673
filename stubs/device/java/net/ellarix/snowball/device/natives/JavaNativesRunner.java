// Stand-in for libGDX 0.9.9's native library: a test runner that puts JavaNatives' shadows in place.
package net.ellarix.snowball.device.natives;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * A RobolectricTestRunner that adds JavaNatives' shadows where they are needed: use it for every
 * test that reaches libGDX's natives.
 */
public class JavaNativesRunner extends RobolectricTestRunner {

	public JavaNativesRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		Class<?>[] shadows = super.getExtraShadows(method);
		return JavaNatives.needed() ? JavaNatives.addTo(shadows) : shadows;
	}
}

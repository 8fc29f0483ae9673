// Stand-in for libGDX 0.9.9's native BufferUtils methods.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BufferUtils.class, callNativeMethodsByDefault = true)
public class ShadowBufferUtils {

	/** Direct buffers are freed by the garbage collector, so disposing of one does nothing. */
	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		return ByteBuffer.allocateDirect(numBytes);
	}

	@Implementation
	protected static void freeMemory(ByteBuffer buffer) {
	}

	/**
	 * Copies numFloats floats from src[offset] to the start of dst, whatever its position, in the
	 * machine's byte order.
	 */
	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
		FloatBuffer floats;
		if (dst instanceof ByteBuffer) {
			floats = ((ByteBuffer) dst).duplicate().order(ByteOrder.nativeOrder()).clear().asFloatBuffer();
		} else if (dst instanceof FloatBuffer) {
			floats = ((FloatBuffer) dst).duplicate().clear();
		} else {
			throw new UnsupportedOperationException("Can't copy floats to a " + dst.getClass().getName());
		}
		floats.put(src, offset, numFloats);
	}
}

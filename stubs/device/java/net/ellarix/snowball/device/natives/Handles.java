// Stand-in for libGDX 0.9.9's native pointers: each Java object that libGDX refers to by address.
package net.ellarix.snowball.device.natives;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Gives each object a unique non-zero address for as long as it is registered. Address 0 stays
 * null, as a null pointer does.
 */
final class Handles {
	private static final Map<Long, Object> objects = new HashMap<Long, Object>();
	private static final Map<Object, Long> addresses = new IdentityHashMap<Object, Long>();
	private static long last;

	private Handles() {
	}

	static synchronized long of(Object object) {
		if (object == null) return 0;
		Long address = addresses.get(object);
		if (address == null) {
			last += 8;
			address = last;
			objects.put(address, object);
			addresses.put(object, address);
		}
		return address;
	}

	@SuppressWarnings("unchecked")
	static synchronized <T> T get(long address) {
		Object object = objects.get(address);
		if (object == null) throw new IllegalStateException("No native object at address " + address);
		return (T) object;
	}

	static synchronized void free(Object object) {
		Long address = addresses.remove(object);
		if (address != null) objects.remove(address);
	}
}

// Stand-in for libGDX 0.9.9's native Fixture methods: a JBox2D fixture.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.physics.box2d.Fixture;

import org.jbox2d.dynamics.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Fixture.class, callNativeMethodsByDefault = true)
public class ShadowFixture {

	private static org.jbox2d.dynamics.Fixture get(long addr) {
		return Handles.get(addr);
	}

	/** 0 circle, 1 edge, 2 polygon, 3 chain, in both libraries */
	@Implementation
	protected static int jniGetType(long addr) {
		return get(addr).getType().ordinal();
	}

	/** The fixture's own copy of the shape it was made from. */
	@Implementation
	protected static long jniGetShape(long addr) {
		return Handles.of(get(addr).getShape());
	}

	@Implementation
	protected static void jniSetFilterData(long addr, short categoryBits, short maskBits, short groupIndex) {
		Filter filter = new Filter();
		filter.categoryBits = categoryBits & 0xffff;
		filter.maskBits = maskBits & 0xffff;
		filter.groupIndex = groupIndex;
		get(addr).setFilterData(filter);
	}

	/** mask, category, group */
	@Implementation
	protected static void jniGetFilterData(long addr, short[] filter) {
		Filter data = get(addr).getFilterData();
		filter[0] = (short) data.maskBits;
		filter[1] = (short) data.categoryBits;
		filter[2] = (short) data.groupIndex;
	}
}

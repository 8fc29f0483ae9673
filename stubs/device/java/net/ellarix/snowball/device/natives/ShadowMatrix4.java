// Stand-in for libGDX 0.9.9's native Matrix4 methods.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Matrices are 16 floats in column-major order: row r, column c is at c * 4 + r. Vectors are
 * (x, y, z) triples, stride floats apart.
 */
@Implements(value = Matrix4.class, callNativeMethodsByDefault = true)
public class ShadowMatrix4 {

	/** a = a · b */
	@Implementation
	protected static void mul(float[] a, float[] b) {
		float[] product = new float[16];
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += a[k * 4 + r] * b[c * 4 + k];
				}
				product[c * 4 + r] = sum;
			}
		}
		System.arraycopy(product, 0, a, 0, 16);
	}

	@Implementation
	protected static void mulVec(float[] mat, float[] vec) {
		transform(mat, vec, 0, 1, 3, 1, false);
	}

	@Implementation
	protected static void mulVec(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		transform(mat, vecs, offset, numVecs, stride, 1, false);
	}

	@Implementation
	protected static void prj(float[] mat, float[] vec) {
		transform(mat, vec, 0, 1, 3, 1, true);
	}

	@Implementation
	protected static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		transform(mat, vecs, offset, numVecs, stride, 1, true);
	}

	@Implementation
	protected static void rot(float[] mat, float[] vec) {
		transform(mat, vec, 0, 1, 3, 0, false);
	}

	@Implementation
	protected static void rot(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		transform(mat, vecs, offset, numVecs, stride, 0, false);
	}

	/**
	 * w is 1 for points and 0 for directions; a projection divides by the transformed w.
	 */
	private static void transform(float[] m, float[] vecs, int offset, int numVecs, int stride, float w, boolean project) {
		for (int i = offset; i < offset + numVecs * stride; i += stride) {
			float x = vecs[i], y = vecs[i + 1], z = vecs[i + 2];
			float scale = project ? 1f / (x * m[3] + y * m[7] + z * m[11] + m[15]) : 1f;
			vecs[i] = (x * m[0] + y * m[4] + z * m[8] + w * m[12]) * scale;
			vecs[i + 1] = (x * m[1] + y * m[5] + z * m[9] + w * m[13]) * scale;
			vecs[i + 2] = (x * m[2] + y * m[6] + z * m[10] + w * m[14]) * scale;
		}
	}

	@Implementation
	protected static float det(float[] m) {
		return determinant(minors(m));
	}

	/**
	 * Inverts in place; a singular matrix is left as it is and gives false.
	 */
	@Implementation
	protected static boolean inv(float[] m) {
		float[] s = minors(m);
		float det = determinant(s);
		if (det == 0) return false;
		float a00 = m[0], a01 = m[4], a02 = m[8], a03 = m[12];
		float a10 = m[1], a11 = m[5], a12 = m[9], a13 = m[13];
		float a20 = m[2], a21 = m[6], a22 = m[10], a23 = m[14];
		float a30 = m[3], a31 = m[7], a32 = m[11], a33 = m[15];
		float[] inverse = {
			a11 * s[11] - a12 * s[10] + a13 * s[9], -a10 * s[11] + a12 * s[8] - a13 * s[7],
			a10 * s[10] - a11 * s[8] + a13 * s[6], -a10 * s[9] + a11 * s[7] - a12 * s[6],
			-a01 * s[11] + a02 * s[10] - a03 * s[9], a00 * s[11] - a02 * s[8] + a03 * s[7],
			-a00 * s[10] + a01 * s[8] - a03 * s[6], a00 * s[9] - a01 * s[7] + a02 * s[6],
			a31 * s[5] - a32 * s[4] + a33 * s[3], -a30 * s[5] + a32 * s[2] - a33 * s[1],
			a30 * s[4] - a31 * s[2] + a33 * s[0], -a30 * s[3] + a31 * s[1] - a32 * s[0],
			-a21 * s[5] + a22 * s[4] - a23 * s[3], a20 * s[5] - a22 * s[2] + a23 * s[1],
			-a20 * s[4] + a21 * s[2] - a23 * s[0], a20 * s[3] - a21 * s[1] + a22 * s[0]};
		float invDet = 1f / det;
		for (int i = 0; i < 16; i++) {
			m[i] = inverse[i] * invDet;
		}
		return true;
	}

	/**
	 * The 2x2 minors of the top two rows (0 to 5) and of the bottom two rows (6 to 11), each
	 * taken over the column pairs 01, 02, 03, 12, 13, 23.
	 */
	private static float[] minors(float[] m) {
		float[] s = new float[12];
		int[][] pairs = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}};
		for (int i = 0; i < 6; i++) {
			int c = pairs[i][0] * 4, d = pairs[i][1] * 4;
			s[i] = m[c] * m[d + 1] - m[d] * m[c + 1];
			s[i + 6] = m[c + 2] * m[d + 3] - m[d + 2] * m[c + 3];
		}
		return s;
	}

	private static float determinant(float[] s) {
		return s[0] * s[11] - s[1] * s[10] + s[2] * s[9] + s[3] * s[8] - s[4] * s[7] + s[5] * s[6];
	}
}

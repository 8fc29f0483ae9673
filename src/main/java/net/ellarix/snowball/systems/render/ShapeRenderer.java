/*
 * Draws outline shapes and thick lines through one immediate-mode renderer, emitting every vertex
 * with the same colour. The shape methods each open and close their own primitive batch. The
 * beginLine, addPoint and endLine methods split that work, so a caller must call beginLine, then
 * addPoint for each vertex, then endLine.
 */
package net.ellarix.snowball.systems.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;
import com.badlogic.gdx.math.Vector2;

public class ShapeRenderer {
	ImmediateModeRenderer10 mRenderer;
	
	public ShapeRenderer() {
		mRenderer = new ImmediateModeRenderer10();
	}

	public void renderLine(Vector2 p1, Vector2 p2, float thickness, Color color) {
		renderLine(p1.x, p1.y, p2.x, p2.y, thickness, color);
	}

	public void renderLine(float x1, float y1, float x2, float y2, float thickness, Color color) {
		/* Render as a triangle strip */
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		/* Work out the perpendicular translate */
		float tx = (dy * thickness) / length;
		float ty = (-dx * thickness) / length;

		mRenderer.begin(GL10.GL_TRIANGLE_STRIP);

		mRenderer.color(color.r, color.g, color.b, color.a);
		mRenderer.vertex(x1 + tx, y1 + ty, 0);

		mRenderer.color(color.r, color.g, color.b, color.a);
		mRenderer.vertex(x1 - tx, y1 - ty, 0);

		mRenderer.color(color.r, color.g, color.b, color.a);
		mRenderer.vertex(x2 + tx, y2 + ty, 0);

		mRenderer.color(color.r, color.g, color.b, color.a);
		mRenderer.vertex(x2 - tx, y2 - ty, 0);

		mRenderer.end();
	}

	public void renderCircle(Vector2 center, float radius, Color color) {
		mRenderer.begin(GL10.GL_LINE_LOOP);

		float angle = 0.0f;
		// The step is pi/10, so 20 steps trace one full turn and the line loop closes the last
		// segment.
		float angleInc = 0.31415927f;
		Vector2 v = new Vector2();
		for (int i = 0; i < 20; ++i) {
			v.set((float) Math.cos(angle) * radius + center.x, (float) Math.sin(angle) * radius + center.y);
			mRenderer.color(color.r, color.g, color.b, color.a);
			mRenderer.vertex(v.x, v.y, 0);
			angle += angleInc;
		}

		mRenderer.end();
	}
	
	public void renderSquare(Vector2 p1, Vector2 p2, Vector2 p3, Vector2 p4, Color color) {
		Vector2[] vertices = { p1, p2, p3, p4 };
		renderPolygon(vertices, 4, color);
	}
	
	/**
	 * Only the first vertexCount entries are drawn, and the loop closes the outline back to the
	 * first vertex.
	 */
	public void renderPolygon(Vector2[] vertices, int vertexCount, Color color) {
		mRenderer.begin(GL10.GL_LINE_LOOP);

		for (int i = 0; i < vertexCount; ++i) {
			Vector2 v = vertices[i];
			mRenderer.color(color.r, color.g, color.b, color.a);
			mRenderer.vertex(v.x, v.y, 0);
		}

		mRenderer.end();
	}
	
	/**
	 * Opens an open polyline that stays in progress until endLine.
	 */
	public void beginLine() {
		mRenderer.begin(GL10.GL_LINE_STRIP);
	}
	
	public void endLine() {
		mRenderer.end();
	}
	
	public void addPoint(Vector2 p1, Color color) {
		mRenderer.color(color.r, color.g, color.b, color.a);
		mRenderer.vertex(p1.x, p1.y, 0);
	}

}

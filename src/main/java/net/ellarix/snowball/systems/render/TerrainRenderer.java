/*
 * Builds and draws the level's terrain as two static meshes: a textured strip along the ground
 * surface and a solid fill polygon reaching below it. Each addCorners call appends one ground
 * segment and grows the fill outline. initialise then closes and triangulates that outline,
 * uploads both vertex buffers and drops them, so every addCorners call must come before it and it
 * runs once. render draws the fill opaque, then the ground blended over it, and close frees both
 * meshes and textures.
 */
package net.ellarix.snowball.systems.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.utils.ShortArray;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.ellarix.snowball.config.LevelTheme;

public class TerrainRenderer extends Drawable {

	private static final int lowerFillDist = 1000; // the distance beneath the terrain at which the lower points of the fill outline are placed
	private static final int fillVertLimit = 5; // every time the fill outline reaches a multiple of this many points, another lower point is added
	private static final float fillScale = 500; // larger is smaller
	
	Texture groundTexture;
	/**
	 * Next free float in groundVertBuffer; each vertex is five floats (x, y, packed colour, u, v),
	 * so groundIdx / 5 is the vertex count drawn.
	 */
	int groundIdx;
	/**
	 * Fractional u carried from one ground segment to the next so the repeating texture runs on
	 * across joins.
	 */
	float groundTextureOffset;
	
	Texture fillTexture;
	int fillIdx;
	
	/**
	 * Fill outline: lowered points at the head, newest first, then the top points in the order
	 * added.
	 */
	List<Vector2> fillVertList;
	
	float[] groundVertBuffer;
	Mesh groundMesh;
	
	float[] fillVertBuffer;
	Mesh fillMesh;
	
	/**
	 * When set, fill triangles whose texture coordinates are flagged as too
	 * large are dropped from the mesh instead of being drawn
	 */
	private boolean mHideLargeTriangles = false;

	

	public TerrainRenderer(int nodeCount, LevelTheme theme) {
		super();
		setLayer(1);
		
		groundTexture = new Texture(Gdx.files.internal("data/textures/" + theme.ground + ".png"));
		groundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
		groundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		groundIdx = 0;
		groundTextureOffset = 0;
		
		// Six vertices (two triangles) per segment between consecutive nodes, so at most nodeCount
		// - 1 addCorners calls fit.
		int maxGroundVertCount = (nodeCount -1 ) * 6;
		groundVertBuffer = new float[maxGroundVertCount * 5];
		groundMesh = new Mesh(true, maxGroundVertCount, 0,
				new VertexAttribute(Usage.Position, 2, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));
		
		fillTexture = new Texture(Gdx.files.internal("data/textures/" + theme.fill + ".png"));
		// Repeat on both axes lets calculateFillMesh shift coordinates by whole numbers without
		// changing the image.
		fillTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		fillTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		fillIdx = 0;
		
		int maxFillVertCount = nodeCount * 5;
		fillVertBuffer = new float[maxFillVertCount * 5];
		fillMesh = new Mesh(true, maxFillVertCount, 0,
				new VertexAttribute(Usage.Position, 2, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));
		
		fillVertList = new LinkedList<Vector2>();
	}

	/**
	 * Adds the given points to the mesh for the top and side of the ground
	 * 
	 * @param corners
	 *            The four corners of the ground segment
	 */
	public void addCorners(Vector2[] corners) {
		// sides
		calculateGroundMesh(corners);
		
		// bottoms
		if (fillVertList.size() == 0) {
			// The first segment's start point opens the top edge, and a copy lowerFillDist below
			// it becomes the first lower point.
			fillVertList.add(corners[0]);
			fillVertList.add(0, corners[0].cpy().sub(0, lowerFillDist));
		}
		
		fillVertList.add(corners[3]);
		
		// Example: after the first call the list is [L0, C0, A] (3 entries). The third call brings
		// it to 5, so a lowered copy goes to the head (6 entries). The next one is added at 10.
		if (fillVertList.size() % fillVertLimit == 0) {
			fillVertList.add(0, corners[3].cpy().sub(0, lowerFillDist));
		}
		
	}
	
	/**
	 * Triangulates and textures the sides of the world
	 * 
	 * @param points
	 *            The full outline of the fill area, made of the top of the
	 *            terrain and the points placed beneath it
	 */

	private void calculateFillMesh(List<Vector2> points) {
		EarClippingTriangulator activeTriangulator = new EarClippingTriangulator();
		// Flatten the outline into x,y pairs; the triangulator returns indices into it, which are
		// mapped back to points three per triangle.
		float[] xy = new float[points.size() * 2];
		int k = 0;
		for (Vector2 p : points) {
			xy[k++] = p.x;
			xy[k++] = p.y;
		}
		// The triangulator returns indices into the outline, three per triangle.
		ShortArray indices = activeTriangulator.computeTriangles(xy);
		List<Vector2> outline = new ArrayList<Vector2>(points);
		List<Vector2> result = new ArrayList<Vector2>(indices.size);
		for (int t = 0; t < indices.size; t++) {
			result.add(outline.get(indices.get(t)));
		}

		for (int i = 0; i < result.size(); i += 3) {
			
			Vector2 point1 = result.get(i);
			Vector2 point2 = result.get(i + 1);
			Vector2 point3 = result.get(i + 2);

			float smallestU = Math.min(point1.x / fillScale, Math.min(point2.x / fillScale, point3.x / fillScale));
			// Truncating smallestU toward zero and subtracting 31 puts the triangle's smallest u
			// between -32 and -30, keeping values bounded far from the origin. Example: 2.4 gives
			// offsetU -33 and u -30.6, and -1.7 gives offsetU -30 and u -31.7.
			int offsetU = (int) (-31 - (smallestU > 0 ? Math.floor(smallestU) : Math.ceil(smallestU)));

			// v uses negated y, so v grows as world y falls; it is offset the same way as u.
			float smallestV = Math.min(-point1.y / fillScale, Math.min(-point2.y / fillScale, -point3.y / fillScale));
			int offsetV = (int) (-31 - (smallestV > 0 ? Math.floor(smallestV) : Math.ceil(smallestV)));

			// Point 1
			fillVertBuffer[fillIdx++] = point1.x;
			fillVertBuffer[fillIdx++] = point1.y;
			fillVertBuffer[fillIdx++] = Color.toFloatBits(255, 255, 255, 255);
			fillVertBuffer[fillIdx++] = point1.x / fillScale + offsetU;
			fillVertBuffer[fillIdx++] = -point1.y / fillScale + offsetV;
			// Point 2
			fillVertBuffer[fillIdx++] = point2.x;
			fillVertBuffer[fillIdx++] = point2.y;
			fillVertBuffer[fillIdx++] = Color.toFloatBits(255, 255, 255, 255);
			fillVertBuffer[fillIdx++] = point2.x / fillScale + offsetU;
			fillVertBuffer[fillIdx++] = -point2.y / fillScale + offsetV;
			// Point 3
			fillVertBuffer[fillIdx++] = point3.x;
			fillVertBuffer[fillIdx++] = point3.y;
			fillVertBuffer[fillIdx++] = Color.toFloatBits(255, 255, 255, 255);
			fillVertBuffer[fillIdx++] = point3.x / fillScale + offsetU;
			fillVertBuffer[fillIdx++] = -point3.y / fillScale + offsetV;

			// Check texture coordinates and flag if large
			if (fillVertBuffer[fillIdx - 12] > 30 || fillVertBuffer[fillIdx - 7] > 30 || fillVertBuffer[fillIdx - 2] > 30) {
				Gdx.app.log("U", "1: " + fillVertBuffer[fillIdx - 12] + " 2: " + fillVertBuffer[fillIdx - 7] + " 3: " + fillVertBuffer[fillIdx - 2]);
				Gdx.app.log("Coord Warning", "U is too large");
				if (mHideLargeTriangles) {
					// Remove this triangle
					fillIdx -= 12;
					continue;
				}
			}
			
			if (fillVertBuffer[fillIdx - 11] > 30 || fillVertBuffer[fillIdx - 6] >  30 || fillVertBuffer[fillIdx - 1] > 30) {
				Gdx.app.log("V", "1: " + fillVertBuffer[fillIdx - 11] + " 2: " + fillVertBuffer[fillIdx - 6] + " 3: " + fillVertBuffer[fillIdx - 1]);
				Gdx.app.log("Coord Warning", "V is too large");
				if (mHideLargeTriangles) {
					// Remove this triangle
					fillIdx -= 12;
				}
			}
		}
	}

	private void calculateGroundMesh(Vector2[] corners) {
		// top

		float v1 = 0;
		float v2 = 1;
		float u1 = groundTextureOffset;
		// u advances one texture repeat per 160 units of distance from corners[0] to corners[3].
		float u2 = groundTextureOffset + ((corners[3].cpy().sub(corners[0])).len() / 160);
		groundTextureOffset += (corners[3].cpy().sub(corners[0])).len() / 160;
		// Keep only the fraction; the repeat wrap samples alike at whole-number shifts. Example:
		// offset 0.75 and length 80 give u1 0.75 and u2 1.25, and the next segment starts at 0.25.
		groundTextureOffset -= (int) groundTextureOffset;

		// point 1
		groundVertBuffer[groundIdx++] = corners[0].x;
		groundVertBuffer[groundIdx++] = corners[0].y;
		groundVertBuffer[groundIdx++] = Color.toFloatBits(255, 255, 255, 255);
		groundVertBuffer[groundIdx++] = u1;
		groundVertBuffer[groundIdx++] = v1;
		// point 2
		groundVertBuffer[groundIdx++] = corners[1].x;
		groundVertBuffer[groundIdx++] = corners[1].y;
		groundVertBuffer[groundIdx++] = Color.toFloatBits(255, 255, 255, 255);
		groundVertBuffer[groundIdx++] = u1;
		groundVertBuffer[groundIdx++] = v2;
		// point 3
		groundVertBuffer[groundIdx++] = corners[2].x;
		groundVertBuffer[groundIdx++] = corners[2].y;
		groundVertBuffer[groundIdx++] = Color.toFloatBits(255, 255, 255, 255);
		groundVertBuffer[groundIdx++] = u2;
		groundVertBuffer[groundIdx++] = v2;
		// point 3 (repeat)
		groundVertBuffer[groundIdx++] = corners[2].x;
		groundVertBuffer[groundIdx++] = corners[2].y;
		groundVertBuffer[groundIdx++] = Color.toFloatBits(255, 255, 255, 255);
		groundVertBuffer[groundIdx++] = u2;
		groundVertBuffer[groundIdx++] = v2;
		// point 4
		groundVertBuffer[groundIdx++] = corners[3].x;
		groundVertBuffer[groundIdx++] = corners[3].y;
		groundVertBuffer[groundIdx++] = Color.toFloatBits(255, 255, 255, 255);
		groundVertBuffer[groundIdx++] = u2;
		groundVertBuffer[groundIdx++] = v1;
		// point 1 (repeat)
		groundVertBuffer[groundIdx++] = corners[0].x;
		groundVertBuffer[groundIdx++] = corners[0].y;
		groundVertBuffer[groundIdx++] = Color.toFloatBits(255, 255, 255, 255);
		groundVertBuffer[groundIdx++] = u1;
		groundVertBuffer[groundIdx++] = v1;
	}

	@Override
	public void update(float dt) {
	}

	@Override
	public void render(SpriteBatch batch) {
		
		// flush spritebatch to render terrain underneath
		batch.flush();
		
		// disable blending
		Gdx.gl10.glDisable(GL10.GL_BLEND);
		
		fillTexture.bind();
		// Fill goes first so the ground strip drawn next lies over its edge.
		fillMesh.render(GL20.GL_TRIANGLES, 0, fillIdx / 5);
		
		
		// re-enable blending to render ground
		Gdx.gl10.glEnable(GL10.GL_BLEND);
		Gdx.gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		groundTexture.bind();
		groundMesh.render(GL20.GL_TRIANGLES, 0, groundIdx / 5);
		
	}

	@Override
	public boolean initalise() {
		
		// last bits for fill mesh
		if (fillVertList.size() >= 3) {
			// A lowered copy of the last top point closes the outline down to the lower points at
			// the head.
			fillVertList.add(fillVertList.get(fillVertList.size() - 1).cpy().sub(0, lowerFillDist));
			calculateFillMesh(fillVertList);
		}
		
		fillMesh.setVertices(fillVertBuffer, 0, fillIdx);
		groundMesh.setVertices(groundVertBuffer, 0, groundIdx);
		
		
		// release memory
		fillVertBuffer = null;
		groundVertBuffer = null;
		fillVertList = null;
		
		return true;
	}

	@Override
	public void close() {
		
		fillMesh.dispose();
		groundMesh.dispose();
		fillTexture.dispose();
		groundTexture.dispose();
	}

}

/*
 * Builds the ground's collision shape from level nodes, one segment per call, so the work can be
 * spread over many calls. The constructor converts each node position into Box2D units.
 * processNextVert then adds a four-cornered fixture for the segment at vertOffset to the shared
 * body and hands its corners, in world units, to the terrain renderer. Callers repeat this until
 * finishedProcessing returns true, which also stores the first and last vertices in world units
 * for the two getters.
 */
package net.ellarix.snowball.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import java.util.ArrayList;

import net.ellarix.snowball.config.LevelNode;
import net.ellarix.snowball.config.LevelTheme;
import net.ellarix.snowball.systems.physics.PhysicsSystem;
import net.ellarix.snowball.systems.render.Drawable;
import net.ellarix.snowball.systems.render.TerrainRenderer;

public class Ground {

	ArrayList<Vector2> verts = new ArrayList<Vector2>();
	Body groundBody;
	private int vertOffset;
	private TerrainRenderer terrainRenderer;
	private Vector2 mLastVert;
	private Vector2 mFirstVert;

	public Ground(Body worldBody, ArrayList<LevelNode> geometry, LevelTheme theme) {
		for(LevelNode node : geometry) {
			Vector2 vert = new Vector2(node.position);
		    vert.mul(PhysicsSystem.worldToBox2D);
		    verts.add(vert);
		}
		terrainRenderer = new TerrainRenderer(verts.size(), theme);
		groundBody = worldBody;
		vertOffset = 0;
	}

	public void render(SpriteBatch spriteBatch) {
        terrainRenderer.render(spriteBatch);
	}

	public boolean finishedProcessing() {
		// With n vertices there are n-1 segments, so processing ends when vertOffset reaches n-1;
		// for example, 5 vertices give offsets 0 to 3. The getters return null until this branch
		// has run.
		if(vertOffset >= verts.size() - 1) {
			mLastVert = verts.get(verts.size() - 1).cpy().mul(PhysicsSystem.box2DToWorld);
			mFirstVert = verts.get(0).cpy().mul(PhysicsSystem.box2DToWorld);
			return true;
		}
		return false;
	}

	public Body getBody() {
		return groundBody;
	}
	
	/**
	 * Must only be called while finishedProcessing is false, or the lookup of vertOffset + 1 goes
	 * out of range.
	 */
	public void processNextVert() {
		Vector2 p1 = verts.get(vertOffset);
		Vector2 p2 = verts.get(vertOffset + 1);
		
		Vector2 direction = new Vector2();
		direction.x = p2.x - p1.x;
		direction.y = p2.y - p1.y;

		Vector2 prevdir = new Vector2();
		Vector2 prevnormal = new Vector2();
		// The first segment has no previous neighbour and the last has no next one, so prevnormal
		// or nextnormal stays zero and that end edge uses the segment's own normal.
		if (vertOffset > 0) {
			prevdir.x = p1.x - verts.get(vertOffset - 1).x;
			prevdir.y = p1.y - verts.get(vertOffset - 1).y;

			prevnormal.x = prevdir.y;
			prevnormal.y = -prevdir.x;
			prevnormal.nor();
		}

		Vector2 nextdir = new Vector2();
		Vector2 nextnormal = new Vector2();
		if (vertOffset < verts.size() - 2) {
			nextdir.x = verts.get(vertOffset + 2).x - p2.x;
			nextdir.y = verts.get(vertOffset + 2).y - p2.y;

			nextnormal.x = nextdir.y;
			nextnormal.y = -nextdir.x;
			nextnormal.nor();
		}

		Vector2 normal = new Vector2();
		// Mapping (x, y) to (y, -x) turns the direction clockwise, so a left-to-right segment (1,
		// 0) gets the normal (0, -1), pointing below it.
		normal.x = direction.y;
		normal.y = -direction.x;
		normal.nor();

		float offset = 0.5f;

		// Both segments at a shared vertex add the same two normals, so adjacent quads get the
		// same offset edge there and leave no gap. Each side edge is 0.5 Box2D units long.
		Vector2 normal1 = normal.cpy().add(prevnormal);
		normal1.nor();
		normal1.mul(offset);

		Vector2 normal2 = normal.cpy().add(nextnormal);
		normal2.nor();
		normal2.mul(offset);
		
		Vector2[] corners = {p1.cpy(), p1.cpy().add(normal1), p2.cpy().add(normal2), p2.cpy()}; 

        // Check for intersection between the two offsets
        Vector2 intersection = new Vector2();
        // This check only logs when the two side edges cross, and the fixture is created either
        // way.
        if (Intersector.intersectSegments(corners[0], corners[1], corners[3], corners[2], intersection)) {
        Gdx.app.log("Snowball", "Normals intersect at verts " + vertOffset + " and " + (vertOffset + 1));
        }

		
		PolygonShape groundPoly = new PolygonShape();
		groundPoly.set(corners);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = groundPoly;
		fixtureDef.filter.categoryBits = PhysicsSystem.CollisionCategory.GROUND.bits;
		fixtureDef.filter.maskBits = PhysicsSystem.CollisionCategory.getMask(PhysicsSystem.CollisionCategory.GROUND);
		groundBody.createFixture(fixtureDef);
		groundPoly.dispose();
		// The corners are scaled only after the fixture is built, because the physics shape takes
		// Box2D units and the renderer takes world units.
		corners[0].mul(PhysicsSystem.box2DToWorld);
		corners[1].mul(PhysicsSystem.box2DToWorld);
		corners[2].mul(PhysicsSystem.box2DToWorld);
		corners[3].mul(PhysicsSystem.box2DToWorld);
		terrainRenderer.addCorners(corners);
        vertOffset++;
    }

	public Vector2 getLastVert() {
		return mLastVert;
	}

	public Vector2 getFirstVert() {
        return mFirstVert;
    }

	public Drawable getDrawable() {
		return terrainRenderer;
	}
}

/*
 * Connects entities to a Box2D world. When an entity whose Spatial has a body is added, a Box2D
 * body is built from its Physics definitions, and the body is destroyed when the entity is
 * removed. The Box2D world is stepped once at the start of each processing pass.
 * createPhysicsWorld must run before such entities are added, and before begin can step, because
 * physWorld starts out null. A nested contact listener sorts each new touching contact by the
 * entities' Type groups and raises game events through the EventSystem singleton; in preSolve it
 * also sets a landing snowball's downward speed from its recorded peak height.
 */
package net.ellarix.snowball.systems.physics;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import net.ellarix.snowball.components.Invulnerability;
import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.components.Peak;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.components.Type;
import net.ellarix.snowball.components.spatial.Physics;
import net.ellarix.snowball.systems.CollisionSystem.CollisionType;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballCollisionEvent;

public class PhysicsSystem extends EntitySystem {
    private World physWorld;
    private MyContactListener contactListener;
    private Body groundBody;

    /**
     * Scale between Box2D units and world units; the two constants are reciprocals, so 2.5 Box2D
     * units map to 250 world units and back.
     */
    public static final float box2DToWorld = 100f;
    public static final float worldToBox2D = 0.01f;

    //Components
    private ComponentMapper<Spatial> spatialMapper;
    private ComponentMapper<Type> collisionMapper;
    private ComponentMapper<Invulnerability> invulMapper;
    private ComponentMapper<OnGround> onGroundMapper;
    private ComponentMapper<Peak> peakMapper;
    
    
    /**
     * Passed to the Box2D world when it is created; setGravity updates both this vector and the
     * world, and processSnowballGround reads its y for the landing speed.
     */
    public Vector2 gravity = new Vector2(0,-1.5f);   
    /**
     * Passed to setEnabled for each touching contact in beginContact, so it decides whether that
     * new contact gets a physical response; events are raised either way.
     */
    boolean collisionEnabled = false; //Is collision enabled when two entities first collide
    
    public PhysicsSystem() {
        // Only entities with a Spatial component reach added and removed.
        super(Spatial.class);
    }

    public World getWorld() {
        return physWorld;
    }

    @Override
    public void initialize() {
        spatialMapper = new ComponentMapper<>(Spatial.class, world);
        collisionMapper = new ComponentMapper<>(Type.class, world);
        invulMapper = new ComponentMapper<>(Invulnerability.class, world);
        onGroundMapper = new ComponentMapper<OnGround>(OnGround.class,world);
        peakMapper = new ComponentMapper<Peak>(Peak.class,world);
    }

    @Override
    protected void begin() {
        if (physWorld != null) {
            // The Artemis delta is divided by 1000, so it is treated as milliseconds: a 16 ms
            // frame steps Box2D by 0.016 s with 3 velocity and 3 position iterations.
            physWorld.step(world.getDelta() / 1000f, 3, 3);
        }
    }

    @Override
    protected void processEntities(ImmutableBag<Entity> entities) {
    }

    @Override
    protected void added(Entity e) {
        Spatial spatial = spatialMapper.get(e);

        // Spatials without a body are tracked but get no Box2D body.
        if (spatial.hasBody()) {
        	// The cast throws ClassCastException if the implementation is not a Physics.
        	Physics physics = Physics.class.cast(spatial.getImpl());
            Body body = getWorld().createBody(physics.getBodyDef());
            
            for (FixtureDef fixtureDef : physics.getFixtureDefs()) {

                body.createFixture(fixtureDef);
                // Box2D copies the shape into the fixture, so the shape can be freed at once;
                // these fixture defs cannot build another body afterwards, since their shapes are
                // disposed.
                fixtureDef.shape.dispose();
            }
            body.setBullet(false);
            // Storing the entity as user data lets the contact listener map each body back to its
            // entity and components.
            body.setUserData(e);            
            Physics.class.cast(spatial.getImpl()).setBody(body);
        }
    }

    @Override
    protected void removed(Entity e) {
        Spatial spatial = spatialMapper.get(e);
        
        if (spatial.hasBody()) {
            // Box2D rejects this while the world is locked inside step, so entities must not be
            // removed from within the contact callbacks.
            getWorld().destroyBody(spatial.getBody());
        }
    }

    public void createPhysicsWorld() {
    	// The second argument lets idle bodies sleep; continuous physics is then switched off and
    	// the listener installed so contacts drive events.
    	physWorld = new World(gravity, true);    	
    	getWorld().setContinuousPhysics(false); 
        contactListener = new MyContactListener();
        getWorld().setContactListener(contactListener);  
    }

    /**
     * Returns the width and height of the axis-aligned box around the polygon's vertices, as max
     * minus min: vertices (0,0), (4,0), (4,2) give (4,2). With no vertices the result is
     * (-2000,-2000).
     */
    public static Vector2 calcAABB (PolygonShape shape) {
        Vector2 max = new Vector2(-1000,-1000);
        Vector2 min = new Vector2(1000,1000);
        for (int i=0; i<shape.getVertexCount(); i++) {
            Vector2 vertex = new Vector2();
            shape.getVertex(i,vertex);
            if (vertex.x > max.x) max.x = vertex.x;
            if (vertex.y > max.y) max.y = vertex.y;
            if (vertex.x < min.x) min.x = vertex.x;
            if (vertex.y < min.y) min.y = vertex.y;
        }
        return max.sub(min);
    }

    /**
     * Same bounding-size calculation over a plain vertex list; an empty list also yields
     * (-2000,-2000).
     */
    public static Vector2 calcAABB (ArrayList<Vector2> shape) {
        Vector2 max = new Vector2(-1000,-1000);
        Vector2 min = new Vector2(1000,1000);
        for (Vector2 vertex : shape) {
            if (vertex.x > max.x) max.x = vertex.x;
            if (vertex.y > max.y) max.y = vertex.y;
            if (vertex.x < min.x) min.x = vertex.x;
            if (vertex.y < min.y) min.y = vertex.y;
        }
        return max.sub(min);
    }

	/**
	 * Box2D filter category bits; the constructor checks that each constant is a single bit, so
	 * categories combine into masks.
	 */
	public enum CollisionCategory {
		SNOWBALL 		(1 << 0),
		GROUND 			(1 << 1),
		OBJECT 			(1 << 2),
		OBJECT_HIT		(1 << 4),
		AVALANCHE		(1 << 5),
		SNOWBALL_DEAD	(1 << 6),
		CAMERA_PATH		(1 << 7),
		BUILDING		(1 << 8);

		public short bits;

		private CollisionCategory(int bits) {
			this.bits = (short) bits;
			short v = this.bits;
			int c;
			// Counts set bits by clearing the lowest one each pass (v & (v-1)): 16 takes one pass,
			// while 3 would take two and throw.
			for (c = 0; v != 0; c++)
			{
			  v &= (short) (v - 1);
			}
			if (c != 1) {
				throw (new IllegalArgumentException("CollisionCategory must have only 1 bit set. ("+bits+" has "+c+" bits set)"));
			}

		}

		/**
		 * Returns the categories a fixture of this category collides with. Each category is one
		 * distinct bit, so XOR here equals OR: SNOWBALL gets 2^4^32^256 = 294. OBJECT_HIT and
		 * CAMERA_PATH fall through to 0 and collide with nothing.
		 */
		public static short getMask(CollisionCategory category){
			short mask = 0;
			switch (category) {
			    case SNOWBALL: 	mask = (short) (GROUND.bits ^ OBJECT.bits ^ AVALANCHE.bits ^ BUILDING.bits); break;
			    case SNOWBALL_DEAD:	mask = GROUND.bits; break;
			    case GROUND:		mask = (short) (SNOWBALL.bits ^ SNOWBALL_DEAD.bits); break;
			    case OBJECT:    	mask = SNOWBALL.bits; break;
			    case AVALANCHE:    	mask = SNOWBALL.bits; break;
			    case BUILDING:    	mask = SNOWBALL.bits; break;
			}
			return mask;
		}
	}
    
    public Body getGroundBody() {
		return groundBody;
	}

	public void setGroundBody(Body groundBody) {
		this.groundBody = groundBody;
	}
	
	public boolean isCollisionEnabled() {
		return collisionEnabled;
	}

	public void setCollisionEnabled(boolean collisionEnabled) {
		this.collisionEnabled = collisionEnabled;
	}

	/**
	 * Reads groundBody when constructed, so setGroundBody must be called first, and a later ground
	 * change needs a new instance.
	 */
	public class GroundRaycast extends SimpleRaycast {
		public GroundRaycast() {
			super(groundBody);
		}
	}
	
	/**
	 * Box2D calls these methods during physWorld.step, so events are raised while the world is
	 * locked.
	 */
	class MyContactListener implements ContactListener {

	    @Override
	    public void beginContact(Contact contact) {    
	        // Only touching contacts are classified; others keep their default enabled state.
	        if (contact.isTouching()) {
	            Body bodyA = contact.getFixtureA().getBody();
	            Body bodyB = contact.getFixtureB().getBody();
	            
	            Entity entityA = (Entity) bodyA.getUserData();
	            Entity entityB = (Entity) bodyB.getUserData();
	            
	            // Bodies without an entity as user data skip classification, but their contact
	            // still gets setEnabled below.
	            if (entityA != null && entityB != null) {
		            Type collisionA = collisionMapper.get(entityA);
		            Type collisionB = collisionMapper.get(entityB);

		            // Pairs are tested in a fixed order, with the snowball tried on either side,
		            // so each handler receives the snowball first; obstacle comes before
		            // avalanche, building and zone, and a pair that matches none is only logged.
		            if (collisionA == null || collisionB == null) {
		                // Entities without a collision type are ignored
		            } else if (collisionA.getGroup() == CollisionType.SNOWBALL && collisionB.getGroup().isObstacle()) {
		            	processSnowballObstacle(entityA,entityB,contact);
		            } else if (collisionB.getGroup() == CollisionType.SNOWBALL && collisionA.getGroup().isObstacle()) {
		            	processSnowballObstacle(entityB,entityA,contact); 
		            } else if (collisionA.getGroup() == CollisionType.SNOWBALL && collisionB.getGroup() == CollisionType.AVALANCHE) {
		            	processSnowballAvalanche(entityA,entityB,contact);
		            } else if (collisionB.getGroup() == CollisionType.SNOWBALL && collisionA.getGroup() == CollisionType.AVALANCHE) {
		            	processSnowballAvalanche(entityB,entityA,contact); 
		            } else if (collisionA.getGroup() == CollisionType.SNOWBALL && collisionB.getGroup() == CollisionType.BUILDING) {
		            	processSnowballBuilding(entityA,entityB,contact);
		            } else if (collisionB.getGroup() == CollisionType.SNOWBALL && collisionA.getGroup() == CollisionType.BUILDING) {
		            	processSnowballBuilding(entityB,entityA,contact); 		            	
		            } else if (collisionA.getGroup() == CollisionType.SNOWBALL && collisionB.getGroup().isZone()) {
		            	processSnowballZone(entityA,entityB,contact);
		            } else if (collisionB.getGroup() == CollisionType.SNOWBALL && collisionA.getGroup().isZone()) {
		            	processSnowballZone(entityB,entityA,contact); 
		            } else {
		                Gdx.app.log("Snowball", "Warning: Unhandled collision type in MyContactListener.beginContact()");
		            }
	            }
	            // Runs for every touching contact, whether or not a handler fired.
	            contact.setEnabled(collisionEnabled);
	        }
	    }

	    @Override
	    public void endContact(Contact contact) {

	    }

	    private void processSnowballAvalanche(Entity snowball, Entity entityB, Contact contact) {       	
            Type collisionB = collisionMapper.get(entityB);
            // Uses the first manifold point, scaled to world units: (1.2, 0.5) becomes (120, 50).
            Vector2 pos = contact.getWorldManifold().getPoints()[0].mul(PhysicsSystem.box2DToWorld);

    		if (collisionB.getGroup() == CollisionType.AVALANCHE) {
            	EventSystem.getInstance().raiseEvent(EventType.AVALANCHE_HIT, new SnowballCollisionEvent(snowball,entityB,pos));
    		}
	    }

	    private void processSnowballZone(Entity snowball, Entity entityB, Contact contact) { 
            Type collisionB = collisionMapper.get(entityB);
            Vector2 pos = contact.getWorldManifold().getPoints()[0].mul(PhysicsSystem.box2DToWorld);

	    	// Only KILL zones raise an event; other zone groups are matched by the listener but
	    	// ignored here.
	    	if (collisionB.getGroup() == CollisionType.KILL) {
	    		EventSystem.getInstance().raiseEvent(EventType.KILL_ZONE_HIT, new SnowballCollisionEvent(snowball,entityB,pos));
	    	}
	    }
	    
	    private void processSnowballObstacle(Entity snowball, Entity entityB, Contact contact) {   
	    	Spatial spatialA = spatialMapper.get(snowball);
	        Invulnerability invul = invulMapper.get(snowball);
	    	
            Spatial spatialB = spatialMapper.get(entityB);
            
            Type collisionB = collisionMapper.get(entityB);
            Vector2 pos = contact.getWorldManifold().getPoints()[0].mul(PhysicsSystem.box2DToWorld);
            
            // Raised for every obstacle contact, before the outcome-specific event.
            EventSystem.getInstance().raiseEvent(EventType.OBSTACLE_COLLISION, new SnowballCollisionEvent(snowball,entityB,pos));
            
    		// Snowflakes are squashed whatever the sizes, raising both a generic and a snowflake
    		// event.
    		if (collisionB.getGroup() == CollisionType.SNOWFLAKE) {
    			EventSystem.getInstance().raiseEvent(EventType.OBSTACLE_SQUASHED, new SnowballCollisionEvent(snowball,entityB,pos));
    			EventSystem.getInstance().raiseEvent(EventType.SNOWFLAKE_SQUASHED, new SnowballCollisionEvent(snowball,entityB,pos));
    		} else if (collisionB.getGroup() == CollisionType.SNOWGROOMER || collisionB.getGroup() == CollisionType.ROCK) {
    			// Snowgroomers and rocks are never squashed; they raise a hit only while the
    			// snowball is not invulnerable.
    			if (!invul.isInvulnerable) {
				    EventSystem.getInstance().raiseEvent(EventType.OBSTACLE_HIT, new SnowballCollisionEvent(snowball,entityB,pos));    				
    			}
    		} else {
	    		// Other obstacles compare heights with a 10% allowance: a snowball of height 50
	    		// squashes an obstacle of height 55 (55*0.9 = 49.5) but not one of 56 (50.4).
	    		float sizeA = spatialA.getHeight();
	    		float sizeB = spatialB.getHeight() * .9f;
	    		
	    		// Signs are either squashed or ignored; they never raise a hit.
	    		if (collisionB.getGroup() == CollisionType.SIGN) {		    		
		    		if (sizeA > sizeB) {
		    			EventSystem.getInstance().raiseEvent(EventType.OBSTACLE_SQUASHED, new SnowballCollisionEvent(snowball,entityB,pos));
		    		}
	    		} else {
		    		if (sizeA > sizeB) {
		    			EventSystem.getInstance().raiseEvent(EventType.OBSTACLE_SQUASHED, new SnowballCollisionEvent(snowball,entityB,pos));
		    		} else {
		    			if (!invul.isInvulnerable) {
		    				EventSystem.getInstance().raiseEvent(EventType.OBSTACLE_HIT, new SnowballCollisionEvent(snowball,entityB,pos));
		    			}
		    		}
	    		}
    		}
	    }

	    private void processSnowballBuilding(Entity snowball, Entity entityB, Contact contact) {   
	    	Spatial spatialA = spatialMapper.get(snowball);
	        
            Spatial spatialB = spatialMapper.get(entityB);
            
            Vector2 pos = contact.getWorldManifold().getPoints()[0].mul(PhysicsSystem.box2DToWorld);
            
            // Buildings use their full height and ignore invulnerability, so equal heights count
            // as a hit.
            EventSystem.getInstance().raiseEvent(EventType.BUILDING_COLLISION, new SnowballCollisionEvent(snowball,entityB,pos));
            
            float sizeA = spatialA.getHeight();
    		float sizeB = spatialB.getHeight();
    		
    		if (sizeA > sizeB) {
    			EventSystem.getInstance().raiseEvent(EventType.BUILDING_SQUASHED, new SnowballCollisionEvent(snowball,entityB,pos));
    		} else {

				EventSystem.getInstance().raiseEvent(EventType.BUILDING_HIT, new SnowballCollisionEvent(snowball,entityB,pos));
    		}
	    }

	    @Override
	    public void preSolve(Contact contact, Manifold oldManifold) { 
	    	// Runs before every solve of a touching contact, not only the first, and finds
	    	// snowball-ground pairs by fixture category bits rather than the Type component, so
	    	// dead snowballs are included.
	    	Body bodyA = contact.getFixtureA().getBody();
            Body bodyB = contact.getFixtureB().getBody();
            Entity entityA = (Entity) bodyA.getUserData();
            Entity entityB = (Entity) bodyB.getUserData();
	    	
	    	//Adjust the snowball's velocity when it touches the ground
    	    if ((contact.getFixtureA().getFilterData().categoryBits == PhysicsSystem.CollisionCategory.SNOWBALL.bits || contact.getFixtureA().getFilterData().categoryBits == PhysicsSystem.CollisionCategory.SNOWBALL_DEAD.bits)
    	    	&& contact.getFixtureB().getFilterData().categoryBits == PhysicsSystem.CollisionCategory.GROUND.bits) {
	            processSnowballGround(entityA,bodyB,contact);
    	    } else if ((contact.getFixtureB().getFilterData().categoryBits == PhysicsSystem.CollisionCategory.SNOWBALL.bits || contact.getFixtureB().getFilterData().categoryBits == PhysicsSystem.CollisionCategory.SNOWBALL_DEAD.bits)
        	    	&& contact.getFixtureA().getFilterData().categoryBits == PhysicsSystem.CollisionCategory.GROUND.bits) {
	    	    processSnowballGround(entityB,bodyA,contact);
	    	}	    	
	    }
	    
	    private void processSnowballGround(Entity snowball, Body bodyB, Contact contact) {
	    	OnGround onGround = onGroundMapper.get(snowball);
	        Spatial spatial = spatialMapper.get(snowball);
	        Peak peak = peakMapper.get(snowball);
	    	// While the snowball is airborne, its downward speed at touchdown is set from the fall
	    	// height as -sqrt(2*|g|*h), where h is the drop from the peak in Box2D units; with g =
	    	// -1.5 and a 200-unit drop, h = 2 and the speed is -sqrt(6), about -2.45. Horizontal
	    	// speed is kept.
	    	if (!onGround.isOnGround) {
	    		float displacement = (peak.peak-spatial.getPosition().y)*PhysicsSystem.worldToBox2D;
	    		Vector2 velocity = spatial.getBody().getLinearVelocity();
	    		velocity.y = (float)-Math.sqrt(2f * Math.abs((gravity.y)) * displacement);
		        spatial.getBody().setLinearVelocity(velocity);
	    	}
	    }

	    @Override
	    public void postSolve(Contact contact, ContactImpulse impulse) {

	    }
	}

	public void setGravity(Vector2 gravity) {
		// Copies into the existing vector so the field keeps its identity, then passes it to
		// Box2D; createPhysicsWorld must have run first.
		this.gravity.set(gravity);
		getWorld().setGravity(this.gravity);
	}

	@Override
	protected boolean checkProcessing() {
		// Always true, so begin steps the world on every pass, even with no entities.
		return true;
	}
}

/*
 * Builds Artemis entities for the game: the player's snowball, obstacles, an avalanche, buildings
 * and decorations, plus "static" variants that carry only a sized Transform and drawing data.
 * Obstacle, building and decoration definitions are loaded into static maps keyed by their type
 * string, and every create method looks a definition up by the uppercased name, so the matching
 * load method must run before any create call. Physics-backed entities get a Physics component
 * holding a body definition and fixture definitions, with collision category and mask bits taken
 * from PhysicsSystem. Every entity is put in a group and names its renderer class through
 * DrawableType.
 */
package net.ellarix.snowball;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import java.util.ArrayList;
import java.util.HashMap;

import net.ellarix.snowball.components.DrawableData;
import net.ellarix.snowball.components.DrawableType;
import net.ellarix.snowball.components.FollowGround;
import net.ellarix.snowball.components.GravityIncrease;
import net.ellarix.snowball.components.Growth;
import net.ellarix.snowball.components.Invulnerability;
import net.ellarix.snowball.components.Jump;
import net.ellarix.snowball.components.LimitSpeed;
import net.ellarix.snowball.components.NodeHolder;
import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.components.Peak;
import net.ellarix.snowball.components.Score;
import net.ellarix.snowball.components.SnowballDefHolder;
import net.ellarix.snowball.components.SnowballDrawableData;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.components.Type;
import net.ellarix.snowball.components.spatial.Physics;
import net.ellarix.snowball.components.spatial.Transform;
import net.ellarix.snowball.config.BuildingDef;
import net.ellarix.snowball.config.DecorationDef;
import net.ellarix.snowball.config.LevelTheme;
import net.ellarix.snowball.config.ObstacleDef;
import net.ellarix.snowball.systems.CollisionSystem;
import net.ellarix.snowball.systems.physics.PhysicsSystem;

public class EntityFactory
{
    /**
     * Definition tables keyed by def.type exactly as stored; each is null until its load method
     * runs and is replaced by a new map on every load, so only types stored in uppercase can match
     * the uppercased lookups below.
     */
    private static HashMap<String, ObstacleDef> obstacleDefs;
    private static HashMap<String, BuildingDef> buildingDefs;
    private static HashMap<String, DecorationDef> decorationDefs;

    /**
     * Builds a new obstacle table, skipping definitions whose valid flag is false; when two valid
     * entries share a type, the later one overwrites the earlier.
     */
    public static void loadObstacles(ArrayList<ObstacleDef> obstacles)
    {
        obstacleDefs = new HashMap<String, ObstacleDef>();
        for(ObstacleDef obstacle : obstacles)
            if(obstacle.valid)
                obstacleDefs.put(obstacle.type, obstacle);
    }

    public static void loadBuildings(ArrayList<BuildingDef> buildings)
    {
        buildingDefs = new HashMap<String, BuildingDef>();
        for(BuildingDef building : buildings)
            if(building.valid)
                buildingDefs.put(building.type, building);
    }

    public static void loadDecorations(ArrayList<DecorationDef> decorations)
    {
        decorationDefs = new HashMap<String, DecorationDef>();
        for(DecorationDef decoration : decorations)
            if(decoration.valid)
                decorationDefs.put(decoration.type, decoration);
    }

    /**
     * Creates the player snowball as a dynamic circle of radius 0.5 in Box2D units, with density 1
     * and no bounce, and attaches the behaviour components that other systems act on.
     */
    public static Entity createSnowball(World entWorld, LevelTheme theme)
    {
        Entity e = entWorld.createEntity();
        e.setGroup("SNOWBALL");

        CircleShape shape = new CircleShape();
        shape.setRadius(0.5f);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1;
        fixtureDef.restitution = 0;
        fixtureDef.shape = shape;
        // Category and mask come from PhysicsSystem, which decides what the snowball's fixture may
        // touch.
        fixtureDef.filter.categoryBits = PhysicsSystem.CollisionCategory.SNOWBALL.bits;
        fixtureDef.filter.maskBits = PhysicsSystem.CollisionCategory.getMask(PhysicsSystem.CollisionCategory.SNOWBALL);

        Physics physics = new Physics();
        physics.setBodyDef(bodyDef);
        physics.addFixtureDef(fixtureDef);

        OnGround onGround = new OnGround();

        Invulnerability invul = new Invulnerability();
        invul.timerThreshold = 2;

        e.addComponent(new Spatial(physics));
        e.addComponent(new Growth());
        e.addComponent(onGround);
        e.addComponent(new Type("Snowball", CollisionSystem.CollisionType.SNOWBALL));
        e.addComponent(invul);
        e.addComponent(new GravityIncrease());
        e.addComponent(new LimitSpeed());
        e.addComponent(new Jump());
        e.addComponent(new DrawableType("net.ellarix.snowball.systems.render.Snowball"));
        e.addComponent(new FollowGround(false, true, true));
        e.addComponent(new Peak());
        // The snowball's drawing colour follows the level theme's points colour.
        e.addComponent(new SnowballDrawableData(false, theme.pointsColour));

        return e;
    }

    /**
     * Looks up the obstacle definition, swaps the snowflake variant to suit the theme, then builds
     * a static physics body sized from the width and height in world units; an unknown name throws
     * IllegalArgumentException.
     */
    public static Entity createObstacle(World entWorld, LevelTheme theme, String name, float width, float height)
    {
        ObstacleDef def = obstacleDefs.get(name.toUpperCase());
        // Under NIGHT a request for snowflake is redirected to the SNOWFLAKE_NIGHT definition, and
        // under DAY the reverse; if the substitute was not loaded, def becomes null and the check
        // below throws.
        if(theme == LevelTheme.NIGHT)
        {
            if(def != null && def.type.equalsIgnoreCase("snowflake"))
                def = obstacleDefs.get("SNOWFLAKE_NIGHT".toUpperCase());
        }
        else if(theme == LevelTheme.DAY)
        {
            if(def != null && def.type.equalsIgnoreCase("snowflake_night"))
                def = obstacleDefs.get("snowflake".toUpperCase());
        }

        if(def == null) throw new IllegalArgumentException(
                "Invalid obstacle type (" + name.toUpperCase() + ").");

        Entity e = entWorld.createEntity();
        e.setGroup("OBSTACLE");
        
        // setGroup is called a second time for STOPCAMERA obstacles, so they get the STOPCAMERA
        // group after OBSTACLE.
        if(def.type.equalsIgnoreCase("STOPCAMERA"))
        	e.setGroup("STOPCAMERA");
        
        Physics physics = createObstaclePhysics(def, width, height);

        e.addComponent(new Spatial(physics));
        e.addComponent(new DrawableData(def.texture, false, def.animations, null));
        e.addComponent(new Type(def.type, def.collisionType));
        e.addComponent(new DrawableType("net.ellarix.snowball.systems.render.Obstacle"));
        // The definition's point value goes into the Score component; the static variants below
        // carry no Score or Type.
        e.addComponent(new Score(def.points));

        return e;
    }

    /**
     * Converts the requested size from world units to Box2D units with worldToBox2D and returns a
     * Physics component with a static body and one or two fixture definitions.
     */
    private static Physics createObstaclePhysics(ObstacleDef def, float width, float height)
    {
        float physicsWidth = width * PhysicsSystem.worldToBox2D;
        float physicsHeight = height * PhysicsSystem.worldToBox2D;

        Physics component = new Physics();

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        component.setBodyDef(bodyDef);

        // With a collision size set, a full-size box fixture is added first with category and mask
        // both 0; Box2D filtering then never lets it collide, so only the OBJECT fixture below
        // takes part in contacts.
        if(def.hasCollisionSize())
        {
            PolygonShape shape = new PolygonShape();
            shape.setAsBox(physicsWidth / 2, physicsHeight / 2);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.density = 1;
            fixtureDef.restitution = 0;
            fixtureDef.shape = shape;
            fixtureDef.filter.categoryBits = 0;
            fixtureDef.filter.maskBits = 0;
            component.addFixtureDef(fixtureDef);
        }

        PolygonShape shape = new PolygonShape();

        // The outline is scaled so that its reference size maps onto the requested size. For
        // example, a reference size of (2, 4) at width 100 and height 200 gives physicsWidth = 1,
        // physicsHeight = 2 and a scale of (0.5, 0.5). Vertex (2, 4) is shifted to (2, 2) and then
        // scaled to (1, 1). A zero reference width or height gives an infinite scale.
        if(def.hasCollisionShape())
        {
            // Scale the collision outline to the requested size, shifted down by half its height
            Vector2[] vertices = new Vector2[def.collisionShape.size()];
            // The reference size is a copy of collisionSize when set, otherwise whatever
            // PhysicsSystem.calcAABB returns for the outline; copying keeps the definition's
            // vector unchanged.
            Vector2 size = def.hasCollisionSize()
                    ? def.collisionSize.cpy()
                    : PhysicsSystem.calcAABB(def.collisionShape);
            Vector2 scale = new Vector2(physicsWidth / size.x, physicsHeight / size.y);
            for(int i = 0; i < def.collisionShape.size(); i++)
            {
                // Each vertex is copied before being shifted and scaled, so the shared definition
                // keeps its original outline for later obstacles of the same type.
                vertices[i] = def.collisionShape.get(i).cpy();
                vertices[i].y -= size.y * 0.5;
                vertices[i].x *= scale.x;
                vertices[i].y *= scale.y;
            }
            shape.set(vertices);
        }
        else
        {
            // Without an outline, the fixture is a box of the requested size centred on the body
            // origin.
            shape.setAsBox(physicsWidth / 2, physicsHeight / 2);

        }

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1;
        fixtureDef.restitution = 0;
        fixtureDef.shape = shape;
        // The solid fixture is placed in the OBJECT category, with its mask taken from
        // PhysicsSystem.
        fixtureDef.filter.categoryBits = PhysicsSystem.CollisionCategory.OBJECT.bits;
        fixtureDef.filter.maskBits = PhysicsSystem.CollisionCategory.getMask(PhysicsSystem.CollisionCategory.OBJECT);
        component.addFixtureDef(fixtureDef);

        return component;
    }

    /**
     * Creates the avalanche as a dynamic, fixed-rotation box of 1 by 40; unlike obstacles and
     * buildings, these sizes are used directly as Box2D units without worldToBox2D scaling.
     */
    public static Entity createAvalanche(World entWorld)
    {
        Entity e = entWorld.createEntity();
        e.setGroup("AVALANCHE");

        float width = 1f;
        float height = 40f;

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width / 2, height / 2);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.fixedRotation = true;

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1;
        fixtureDef.restitution = 0;
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = PhysicsSystem.CollisionCategory.AVALANCHE.bits;
        fixtureDef.filter.maskBits = PhysicsSystem.CollisionCategory.getMask(PhysicsSystem.CollisionCategory.AVALANCHE);

        Physics physics = new Physics();
        physics.setBodyDef(bodyDef);
        physics.addFixtureDef(fixtureDef);

        e.addComponent(new Spatial(physics));
        e.addComponent(new Type("Avalanche", CollisionSystem.CollisionType.AVALANCHE));
        e.addComponent(new DrawableType("net.ellarix.snowball.systems.render.Avalanche"));
        // The avalanche's FollowGround flags are the opposite of the snowball's (true, false,
        // false against false, true, true).
        e.addComponent(new FollowGround(true, false, false));
        e.addComponent(new LimitSpeed());

        return e;
    }

    /**
     * Creates a static box body in the BUILDING category, sized from world units; an unknown name
     * throws IllegalArgumentException.
     */
    public static Entity createBuilding(World entWorld, String name, float width, float height)
    {
        BuildingDef def = buildingDefs.get(name.toUpperCase());

        if(def == null) throw new IllegalArgumentException(
                "Invalid building type (" + name.toUpperCase() + ").");

        Entity e = entWorld.createEntity();
        e.setGroup("BUILDING");

        PolygonShape shape = new PolygonShape();
        // Both sides are converted with worldToBox2D and then halved, since setAsBox takes
        // half-extents.
        shape.setAsBox((width * PhysicsSystem.worldToBox2D) / 2, (height * PhysicsSystem.worldToBox2D) / 2);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.fixedRotation = true;

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1;
        fixtureDef.restitution = 0;
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = PhysicsSystem.CollisionCategory.BUILDING.bits;
        fixtureDef.filter.maskBits = PhysicsSystem.CollisionCategory.getMask(PhysicsSystem.CollisionCategory.BUILDING);

        Physics physics = new Physics();
        physics.setBodyDef(bodyDef);
        physics.addFixtureDef(fixtureDef);

        e.addComponent(new Spatial(physics));
        e.addComponent(new Type(def.type, CollisionSystem.CollisionType.BUILDING));
        e.addComponent(new DrawableType("net.ellarix.snowball.systems.render.Building"));
        // Buildings are the only physics entities whose DrawableData gets the definition's
        // particles.
        e.addComponent(new DrawableData(def.texture, false, def.animations, def.particles));

        return e;
    }

    /**
     * Creates a decoration with no physics: its Spatial wraps a Transform sized in world units,
     * and its Type has a null collision type.
     */
    public static Entity createDecoration(World entWorld, String name, float width, float height)
    {
        DecorationDef def = decorationDefs.get(name.toUpperCase());

        if(def == null) throw new IllegalArgumentException(
                "Invalid decoration type (" + name.toUpperCase() + ").");

        Entity e = entWorld.createEntity();
        e.setGroup("DECORATION");

        Transform transform = new Transform();
        transform.setWidth(width);
        transform.setHeight(height);

        e.addComponent(new Spatial(transform));
        e.addComponent(new Type(def.type, null));
        e.addComponent(new DrawableType("net.ellarix.snowball.systems.render.Decoration"));
        // Decorations pass true as the second DrawableData argument, while physics-backed
        // obstacles and buildings pass false.
        e.addComponent(new DrawableData(def.texture, true, def.animations, null));

        return e;
    }

    /**
     * Creates a physics-free snowball with a default Transform and a SnowballDefHolder; it always
     * uses the DAY theme's points colour, whatever the level theme.
     */
    public static Entity createStaticSnowball(World entWorld)
    {
        Entity e = entWorld.createEntity();
        e.setGroup("SNOWBALL");
        e.addComponent(new Spatial(new Transform()));
        e.addComponent(new DrawableType("net.ellarix.snowball.systems.render.Snowball"));
        e.addComponent(new SnowballDefHolder());
        // The first argument is true here, while the playable snowball passes false.
        e.addComponent(new SnowballDrawableData(true, LevelTheme.DAY.pointsColour));
        return e;
    }

    /**
     * Creates a physics-free obstacle with a sized Transform and a NodeHolder; the theme swap is
     * not applied, and the error message for an unknown name leaves out the name.
     */
    public static Entity createStaticObstacle(World entWorld, String name, float width, float height)
    {
        ObstacleDef def = obstacleDefs.get(name.toUpperCase());

        // A name missing from the table gives a null def and this exception; if loadObstacles has
        // never run, the lookup above fails first because the map is null.
        if(def == null) throw new IllegalArgumentException("Invalid obstacle type.");

        Entity e = entWorld.createEntity();
        e.setGroup("OBSTACLE");

        Transform transform = new Transform();
        transform.setWidth(width);
        transform.setHeight(height);

        e.addComponent(new DrawableData(def.texture, true, def.animations, null));
        e.addComponent(new DrawableType("net.ellarix.snowball.systems.render.Obstacle"));
        e.addComponent(new Spatial(transform));
        e.addComponent(new NodeHolder());

        return e;
    }

    /**
     * Creates a physics-free building with a sized Transform and a NodeHolder; it keeps the
     * definition's particles, as createBuilding does.
     */
    public static Entity createStaticBuilding(World entWorld, String name, float width, float height)
    {
        BuildingDef def = buildingDefs.get(name.toUpperCase());

        // An unknown name throws with the uppercased name in the message, matching the
        // physics-backed variant.
        if(def == null) throw new IllegalArgumentException(
                "Invalid building type (" + name.toUpperCase() + ").");

        Entity e = entWorld.createEntity();
        e.setGroup("BUILDING");

        Transform transform = new Transform();
        transform.setWidth(width);
        transform.setHeight(height);

        e.addComponent(new Spatial(transform));
        e.addComponent(new DrawableType("net.ellarix.snowball.systems.render.Building"));
        e.addComponent(new DrawableData(def.texture, true, def.animations, def.particles));
        e.addComponent(new NodeHolder());

        return e;
    }

    /**
     * Matches createDecoration and also adds a NodeHolder, the component that all three static
     * scenery variants share.
     */
    public static Entity createStaticDecoration(World entWorld, String name, float width, float height)
    {
        DecorationDef def = decorationDefs.get(name.toUpperCase());

        if(def == null) throw new IllegalArgumentException(
                "Invalid decoration type (" + name.toUpperCase() + ").");

        Entity e = entWorld.createEntity();
        e.setGroup("DECORATION");

        Transform transform = new Transform();
        transform.setWidth(width);
        transform.setHeight(height);

        e.addComponent(new Spatial(transform));
        e.addComponent(new Type(def.type, null));
        e.addComponent(new DrawableType("net.ellarix.snowball.systems.render.Decoration"));
        e.addComponent(new DrawableData(def.texture, true, def.animations, null));
        e.addComponent(new NodeHolder());

        return e;
    }
}

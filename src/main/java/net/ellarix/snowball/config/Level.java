/*
 * Holds one level's settings and its lists of placed objects, ground vertices and camera-path
 * vertices, and moves it to and from JSON. loadFile parses with Gson, normalises node angles and
 * the theme, and returns null on any failure, so callers must check the result. saveFile writes
 * the level as pretty-printed JSON to external storage. findLevelSegment and findCameraSegment
 * scan consecutive vertex pairs for the highest crossing with a given segment, and
 * findPointOnLevel uses the ground search to drop a point straight down.
 */
package net.ellarix.snowball.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

// The level representation. This will be used to build the world.
public class Level {

    public String name;
    public String startText;
    public String startImage;
    public LevelTheme theme;
    public float zoomOffset;
    public Vector2 gravity;
    public SnowballDef snowball;
    public AvalancheDef avalanche;

    public ArrayList<ObstacleNode> obstacles;
    public ArrayList<BuildingNode> buildings;
    public ArrayList<DecorationNode> decorations;
    public ArrayList<LevelNode> geometry;
    public ArrayList<CameraNode> camera;

    /**
     * These defaults remain for any key absent from the file, because Gson builds the object
     * through this constructor and overwrites only the keys it finds.
     */
    public Level(){
        name = "Default";
        startText = null;
        startImage = null;
        theme = LevelTheme.DAY;
        zoomOffset = 1;
        gravity = new Vector2(0, -1.5f);
        snowball = new SnowballDef();
        avalanche = new AvalancheDef();
        obstacles = new ArrayList<ObstacleNode>();
        buildings = new ArrayList<BuildingNode>();
        decorations = new ArrayList<DecorationNode>();
        geometry = new ArrayList<LevelNode>();
        camera = new ArrayList<CameraNode>();
    }

    public static Level loadFile(String filename){
        return loadFile(Gdx.files.internal(filename));
    }

    public static Level loadFile(FileHandle file){
        Level level;

        try {
            // Load the file
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Vector2.class, new Vector2Deserializer())
                    .registerTypeAdapter(AnimationDef.class, new AnimationDefDeserializer())
                    .create();
            level = gson.fromJson(file.readString(), Level.class);
        } catch (GdxRuntimeException ex) {
            ex.printStackTrace();
            Gdx.app.log("Snowball", "Error reading file");
            return null;
        } catch (JsonSyntaxException ex){
            ex.printStackTrace();
            Gdx.app.log("Snowball","Error in JSON syntax");
            return null;
        } catch (JsonParseException ex){
            ex.printStackTrace();
            Gdx.app.log("Snowball", "Error: Unable to read file. Is it JSON?");
            return null;
        }

        // Perform data validation etc on the level
        try {

            // Brings each angle into -360..360 by whole turns: -730 becomes -370 and then -10, and
            // 725 becomes 365 and then 5, while exactly ±360 is left as is.
            for (ObstacleNode obstacle : level.obstacles) {
                while (obstacle.angle < -360)
                    obstacle.angle += 360;
                while (obstacle.angle > 360)
                    obstacle.angle -= 360;
            }

            for (BuildingNode building : level.buildings) {
                while (building.angle < -360)
                    building.angle += 360;
                while (building.angle > 360)
                    building.angle -= 360;
            }

            for (DecorationNode decoration : level.decorations) {
                while (decoration.angle < -360)
                    decoration.angle += 360;
                while (decoration.angle > 360)
                    decoration.angle -= 360;
            }

            // Ensure valid theme selection
            if (level.theme == null) {
                // Theme is null when the file sets it to null or gives a name Gson cannot match to
                // a constant, so DAY is restored.
                level.theme = LevelTheme.DAY;
            }

        } catch (NullPointerException ex){
            // A file that sets obstacles, buildings or decorations to null makes the loops above
            // throw, so the whole level is rejected.
            ex.printStackTrace();
            Gdx.app.log("Snowball", "Failed to load level. Some data must be missing");
            return null;
        }

        Gdx.app.log("Snowball", "Level file loaded successfully");
        return level;
    }

    public static boolean saveFile(String filename, Level level){
        if (!Gdx.files.isExternalStorageAvailable()){
            Gdx.app.log("Snowball", "Unable to write level file. No external storage available.");
            return false;
        } else {
            // The name is appended to the external storage path with ".lvl" added, so "level1"
            // becomes that path followed by "level1.lvl".
            FileHandle file = Gdx.files.absolute(Gdx.files.getExternalStoragePath() + filename + ".lvl");
            return saveFile(file, level);
        }
    }

    public static boolean saveFile(FileHandle file, Level level){
        try {
            if (!Gdx.files.isExternalStorageAvailable()){
                Gdx.app.log("Snowball", "Unable to write level file. No external storage available.");
                return false;
            }

            if(!file.exists()){
                Gdx.app.log("Snowball", "Creating new file " +  file.path());
                File newFile = new File(file.path());
                // If createNewFile returns false, the result is turned into an IOException, which
                // then yields a false return.
                boolean result = newFile.createNewFile();
                if(!result){
                    throw new IOException("Unable to create file.");
                }
            }

            // Passing false overwrites rather than appends, so the old contents are replaced.
            OutputStream writer = file.write(false);
            PrintWriter printer = new PrintWriter(writer);

            // Writing needs no Vector2 adapter, because Gson's default output uses x and y keys,
            // which Vector2Deserializer reads back; serializeNulls keeps null fields such as
            // startText as explicit nulls.
            Gson gson = new GsonBuilder()
                    .setPrettyPrinting()
                    .serializeNulls()
                    .create();

            printer.write(gson.toJson(level));
            printer.flush();
            printer.close();
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Snowball", "Unable to write file.");
            return false;
        } catch (IOException e){
            e.printStackTrace();
            Gdx.app.log("Snowball", "Unable to write file.");
            return false;
        }

        Gdx.app.log("Snowball", "Level file written successfully");

        return true;
    }

    // Generic method to find where a vertical line below the point crosses the level.
    // Returns the point on the level
    public Vector2 findPointOnLevel(Vector2 point) {
        Vector2 linePoint1 = point.cpy();
        // The probe reaches 100000 world units below the point and starts at the point itself, so
        // ground above the point or further below is not found, and a miss makes the return null.
        Vector2 linePoint2 = point.cpy().sub(0, 100000);
        return findLevelSegment(linePoint1, linePoint2).position;
    }

    public FindSegmentResult findLevelSegment(Vector2 linePoint1, Vector2 linePoint2){
        Vector2 pointOnLevel = null;
        LevelNode found1 = null;
        LevelNode found2 = null;
        boolean success = false;
        Vector2 tempPoint = new Vector2();

        // n is the last vertex index, so each pass tests the segment from vertex i to i+1; with
        // fewer than two vertices the loop never runs and the result is unsuccessful with null
        // position and nodes.
        for (int i = 0, n = geometry.size() - 1; i < n; i++) {
            Vector2 segment1 = geometry.get(i).position;
            Vector2 segment2 = geometry.get(i + 1).position;

            // For a probe from (50, 200) downward and segments (0,100)-(100,0) and
            // (0,20)-(100,20), both cross, at (50,50) and (50,20), and the first is kept as
            // higher; an equal height never replaces an earlier find.
            boolean intersect = Intersector.intersectSegments(segment1, segment2, linePoint1, linePoint2, tempPoint);

            // Ensures the highest intersection is found
            if (intersect) {
                // If it is the first found, take it
                // or if higher than the last point on level
                if (pointOnLevel == null || tempPoint.y > pointOnLevel.y) {
                    // tempPoint is reused on every test, so the winning point is copied before
                    // later iterations overwrite it.
                    pointOnLevel = tempPoint.cpy();
                    found1 = geometry.get(i);
                    found2 = geometry.get(i + 1);
                    success = true;
                }
            }
        }
        return new FindSegmentResult(success, pointOnLevel, found1, found2);
    }

    /**
     * Same search as findLevelSegment but over the camera path, so the result's nodes are
     * CameraNode instances; zoom plays no part.
     */
    public FindSegmentResult findCameraSegment(Vector2 linePoint1, Vector2 linePoint2){
        Vector2 pointOnLevel = null;
        CameraNode found1 = null;
        CameraNode found2 = null;
        boolean success = false;
        Vector2 tempPoint = new Vector2();

        for (int i = 0, n = camera.size() - 1; i < n; i++) {
            Vector2 segment1 = camera.get(i).position;
            Vector2 segment2 = camera.get(i + 1).position;

            boolean intersect = Intersector.intersectSegments(segment1, segment2, linePoint1, linePoint2, tempPoint);

            // Ensures the highest intersection is found
            if (intersect) {
                // If it is the first found, take it
                // or if higher than the last point on level
                if (pointOnLevel == null || tempPoint.y > pointOnLevel.y) {
                    pointOnLevel = tempPoint.cpy();
                    found1 = camera.get(i);
                    found2 = camera.get(i + 1);
                    success = true;
                }
            }
        }
        return new FindSegmentResult(success, pointOnLevel, found1, found2);
    }

    public void addObstacle(ObstacleNode node){
        obstacles.add(node);
    }

    public void removeObstacle(ObstacleNode node){
        // List removal matches by equals, which none of the node classes override, so only that
        // same instance is removed; an absent node leaves the list unchanged.
        obstacles.remove(node);
    }

    public void addCameraNode(CameraNode node){
        camera.add(node);
    }

    public void addCameraNode(CameraNode node, int index){
        // index must lie in 0..size or ArrayList throws; inserting shifts later nodes and so
        // changes which pairs form segments.
        camera.add(index, node);    // TODO make sure the zoom is correct
    }

    public void removeCameraNode(CameraNode node){
        camera.remove(node);
    }

    public void addLevelNode(LevelNode node){
        geometry.add(node);
    }

    public void addLevelNode(LevelNode node, int index){
        geometry.add(index, node);
    }

    public void removeLevelNode(LevelNode node){
        geometry.remove(node);
    }

    public void addBuilding(BuildingNode node){
        buildings.add(node);
    }

    public void removeBuilding(BuildingNode node){
        buildings.remove(node);
    }

    public void addDecoration(DecorationNode node){
        decorations.add(node);
    }

    public void removeDecoration(DecorationNode node){
        decorations.remove(node);
    }

    /**
     * node1 and node2 are the end vertices of the winning segment, typed Object, so callers cast
     * them to LevelNode or CameraNode depending on which search produced them.
     */
    public final class FindSegmentResult {
        public boolean successful;
        public Vector2 position;
        public Object node1;
        public Object node2;
        private FindSegmentResult(boolean successful, Vector2 position, Object node1, Object node2){
            this.successful = successful;
            this.position = position;
            this.node1 = node1;
            this.node2 = node2;
        }
    }
}

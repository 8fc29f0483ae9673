/*
 * Loads obstacle, building and decoration definitions from an internal JSON file with Gson and the
 * custom Vector2 and AnimationDef deserializers. It then upper-cases every type and sets each
 * definition's transient fields. Obstacles take their collision type from the prefix of their
 * type, buildings always get BUILDING, and decorations get none. A read or syntax failure is
 * logged and returns null, so callers must check the result before use.
 */
package net.ellarix.snowball.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Locale;

import net.ellarix.snowball.systems.CollisionSystem;

// Represents definitions for a level or system of levels
public class Config {
    public ArrayList<BuildingDef> buildingData;
    public ArrayList<ObstacleDef> obstacleData;
    public ArrayList<DecorationDef> decorationData;

    public Config(){
        buildingData = new ArrayList<BuildingDef>();
        obstacleData = new ArrayList<ObstacleDef>();
        decorationData = new ArrayList<DecorationDef>();
    }

    public static Config loadFile(String filename){
        Config config;

        try {
            // Load the file
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Vector2.class, new Vector2Deserializer())
                    .registerTypeAdapter(AnimationDef.class, new AnimationDefDeserializer())
                    .create();
            config = gson.fromJson(Gdx.files.internal(filename).readString(), Config.class);
        } catch (GdxRuntimeException ex) {
            ex.printStackTrace();
            Gdx.app.log("Snowball", "Error reading file");
            return null;
        } catch (JsonSyntaxException ex){
            ex.printStackTrace();
            Gdx.app.log("Snowball","Error in JSON syntax");
            return null;
        }

        // Collision type is taken from the part of the type before the first underscore
        for (ObstacleDef o : config.obstacleData){
            try {
                o.type = o.type.toUpperCase(Locale.ENGLISH);
                // For example, "tree_big" becomes "TREE_BIG" and its prefix "TREE" must name a
                // CollisionType constant. An unknown prefix throws IllegalArgumentException and a
                // null type throws NullPointerException; either one marks the obstacle invalid and
                // moves to the next.
                o.collisionType = CollisionSystem.CollisionType.valueOf(o.type.split("_")[0]);
            } catch (java.lang.IllegalArgumentException | java.lang.NullPointerException e){
                o.valid = false;
                Gdx.app.log("Snowball","Invalid obstacle definition (" + o.type + ").");
                continue;
            }
            o.valid = true;
        }

        // Unlike the obstacle loop, a null building or decoration type is not caught here and
        // throws out of loadFile.
        for (BuildingDef b : config.buildingData){
            b.type = b.type.toUpperCase(Locale.ENGLISH);
            b.collisionType = CollisionSystem.CollisionType.BUILDING;
            b.valid = true;
        }

        for (DecorationDef d : config.decorationData){
            d.type = d.type.toUpperCase(Locale.ENGLISH);
            d.valid = true;
        }

        return config;
    }


}

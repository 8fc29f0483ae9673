/*
 * Reads a Vector2 from a JSON object, accepting lowercase or uppercase axis keys with lowercase
 * taking priority, and using 0 for a missing axis, so {"X":3} gives (3, 0). Input that is not an
 * object fails in getAsJsonObject.
 */
package net.ellarix.snowball.config;

import com.badlogic.gdx.math.Vector2;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class Vector2Deserializer implements JsonDeserializer<Vector2> {
    @Override
    public Vector2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        float x = 0f;
        float y = 0f;
        if (json.getAsJsonObject().has("x")){
            x = json.getAsJsonObject().get("x").getAsFloat();
        } else if (json.getAsJsonObject().has("X")){
            x = json.getAsJsonObject().get("X").getAsFloat();
        }
        if (json.getAsJsonObject().has("y")){
            y = json.getAsJsonObject().get("y").getAsFloat();
        } else if (json.getAsJsonObject().has("Y")){
            y = json.getAsJsonObject().get("Y").getAsFloat();
        }
        return new Vector2(x, y);
    }
}

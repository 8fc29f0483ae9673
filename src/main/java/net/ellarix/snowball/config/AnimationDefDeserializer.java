/*
 * Builds an AnimationDef from a JSON object for Gson. It requires type and speed, keeps the
 * bottom-centre default alignment when none is given, and resolves the name from three cases.
 */
package net.ellarix.snowball.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import net.ellarix.snowball.systems.render.Anim;

public class AnimationDefDeserializer implements JsonDeserializer<AnimationDef> {

    @Override
    public AnimationDef deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Parse the animation to a proper representation
        AnimationDef def = new AnimationDef();
        // type and speed are read without checks, so both keys must be present in every animation
        // entry.
        def.type = json.getAsJsonObject().get("type").getAsString();
        def.speed = json.getAsJsonObject().get("speed").getAsFloat();
        if (json.getAsJsonObject().has("alignment")){
            def.alignment = context.deserialize(json.getAsJsonObject().get("alignment"), Anim.FrameAlignment.class);
        }
        // A missing name copies type, so {"type":"run"} gives the name "run"; an explicit null
        // keeps null; any other value is taken as a string.
        if (json.getAsJsonObject().has("name")){
            if (!json.getAsJsonObject().get("name").isJsonNull()){
                def.name = json.getAsJsonObject().get("name").getAsString();
            } else {
                def.name = null;
            }
        } else {
            def.name = def.type;
        }
        return def;
    }
}

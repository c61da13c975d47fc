/*
 * Gson adapter that writes Boolean fields as the JSON numbers 1 and 0 and reads them back. It must
 * be registered for Boolean with a GsonBuilder to take effect.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanIntAdapter implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        int intForm = 0;
        // src is unboxed here, so a null Boolean throws NullPointerException; true becomes 1 and
        // false becomes 0.
        if(src) {
            intForm = 1;
        }
        return new JsonPrimitive(intForm);
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        int intForm = json.getAsInt();
        // Only exactly 1 reads as true. 0, 2 and -1 all read as false.
        return (intForm == 1);
    }

}

/*
 * Converts between JsonSerializable objects, string lists or arrays, and org.json values or text.
 * Writing goes through each object's getJsonObject. Reading uses reflection to call the target
 * type's public constructor that takes a single JSONObject. Null input gives null output. Parse
 * and construction failures are logged and give null or null elements instead of throwing, except
 * that a null type throws IllegalArgumentException and a type with no such constructor makes the
 * array path throw NoSuchMethodError.
 */
package jp.pp.android.backgroundtask;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.pp.android.tccm.logging.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK内のJson操作クラス(UTIL)
 */
public final class JsonUtils {

    /**
     * Serializes through getJsonObject; a null instance gives null rather than the text "null".
     */
    public static <T extends JsonSerializable> String toJson(T instance) {
        if (instance == null) {
            return null;
        }
        return instance.getJsonObject().toString();
    }

    /**
     * Null or malformed text gives null; for example "[1]" is not a JSON object, so the
     * JSONException is logged and null is returned.
     */
    public static <T extends JsonSerializable> T fromJson(String jsonstring,
            Class<T> type) {
        T instance = null;
        if (jsonstring != null) {
            try {
                JSONObject jsonobj = new JSONObject(jsonstring);
                instance = parseObject(jsonobj, type);
            } catch (JSONException e) {
                Log.e("SDK" + e.toString());
            }
        }
        return instance;
    }

    public static JSONArray toJsonArray(List<String> strlist) {
        if (strlist == null) {
            return null;
        }
        JSONArray jsonarray = new JSONArray();
        for (String s : strlist) {
            jsonarray.put(s);
        }
        return jsonarray;
    }

    /**
     * The result always has the array's length: JSON nulls and elements getString cannot read both
     * become null entries.
     */
    public static ArrayList<String> toStringList(JSONArray jsonarray) {
        if (jsonarray == null) {
            return null;
        }

        ArrayList<String> result = new ArrayList<String>(jsonarray.length());
        for (int i = 0; i < jsonarray.length(); i++) {
            if (jsonarray.isNull(i)) {
                result.add(null);
            } else {
                try {
                    result.add(jsonarray.getString(i));
                } catch (JSONException e) {
                    result.add(null);
                    Log.e("SDK" + e.toString());
                }
            }
        }
        return result;
    }

    public static JSONArray toJsonArray(String[] array) {
        if (array == null) {
            return null;
        }
        JSONArray jsonarray = new JSONArray();
        for (String s : array) {
            jsonarray.put(s);
        }
        return jsonarray;
    }

    /**
     * Null list elements become JSONObject.NULL, so [a, null] is written as an array with a
     * literal null in the second slot.
     */
    public static <T extends JsonSerializable> String toJsonString(List<T> objects) {
        if (objects == null) {
            return null;
        }
        JSONArray jsonarray = new JSONArray();
        for (T object : objects) {
            if (object == null) {
                jsonarray.put(JSONObject.NULL);
            } else {
                jsonarray.put(object.getJsonObject());
            }
        }
        return jsonarray.toString();
    }

    /**
     * Same element handling as toJsonString, but returns the JSONArray instead of its text.
     */
    public static <T extends JsonSerializable> JSONArray toJsonArrayOfObjects(
            List<T> objects) {
        if (objects == null) {
            return null;
        }
        JSONArray jsonarray = new JSONArray();
        for (T object : objects) {
            if (object == null) {
                jsonarray.put(JSONObject.NULL);
            } else {
                jsonarray.put(object.getJsonObject());
            }
        }
        return jsonarray;
    }

    /**
     * Null or malformed text gives null; elements that fail to build stay in the list as nulls.
     */
    public static <T extends JsonSerializable> ArrayList<T> fromJsonList(
            String jsonstring, Class<T> type) {
        T objectarray[] = parseObjectArrayFromString(jsonstring, type);
        if (objectarray == null) {
            return null;
        }
        return new ArrayList<T>(Arrays.asList(objectarray));
    }

    /**
     * Slots for JSON nulls or unreadable elements stay null, so indexes line up with the source
     * array.
     */
    public static String[] toStringArray(JSONArray jsonarray) {
        if (jsonarray == null) {
            return null;
        }

        String array[] = new String[jsonarray.length()];
        for (int i = 0; i < jsonarray.length(); i++) {
            if (!jsonarray.isNull(i)) {
                try {
                    array[i] = jsonarray.getString(i);
                } catch (JSONException e) {
                    Log.e("SDK" + e.toString());
                }
            }
        }
        return array;
    }

    /**
     * Null array gives null; a type without a JSONObject constructor throws NoSuchMethodError from
     * parseObjectArray.
     */
    public static <T extends JsonSerializable> ArrayList<T> toObjectList(
            JSONArray jsonarray, Class<T> type) {
        T objectarray[] = parseObjectArray(jsonarray, type);
        if (objectarray == null) {
            return null;
        }
        return new ArrayList<T>(Arrays.asList(objectarray));
    }

    @SuppressWarnings("unchecked")
    private static <T extends JsonSerializable> T[] parseObjectArray(
            JSONArray jsonarray, Class<T> type) {
        if (jsonarray == null) {
            return null;
        }
        // Checked only after the null-array case, so a null array with a null type still returns
        // null.
        if (type == null) {
            throw new IllegalArgumentException();
        }

        Class<?> c[] = { JSONObject.class };

        Constructor<T> constructor = null;
        // The runtime array is JsonSerializable[], the erasure of T, which the generic callers
        // here store and wrap in an ArrayList.
        T[] array = (T[]) new JsonSerializable[jsonarray.length()];
        try {
            constructor = type.getConstructor(c);
        } catch (SecurityException e1) {
            Log.e("SDK" + e1.toString());
        } catch (NoSuchMethodException e1) {
            Log.e("SDK" + e1.toString());
        }

        // Unlike parseObject, a missing constructor here is thrown as an error after logging
        // instead of returning null.
        if (constructor == null) {
            throw new NoSuchMethodError(
                    "JSONObject's Constructor is not existed.");
        }

        constructor.setAccessible(true);
        // Each element is built on its own; for example [{"a":1}, null, 3] gives [object, null,
        // null], with the 3 failing getJSONObject and being logged.
        for (int i = 0; i < array.length; i++) {
            if (!jsonarray.isNull(i)) {
                try {
                    JSONObject jsonobj = jsonarray.getJSONObject(i);
                    if (jsonobj != null) {
                        Object obj[] = {jsonobj};
                        array[i] = constructor.newInstance(obj);
                    }
                } catch (SecurityException e) {
                    Log.e("SDK" + e.toString());
                } catch (IllegalArgumentException e) {
                    Log.e("SDK" + e.toString());
                } catch (InstantiationException e) {
                    Log.e("SDK" + e.toString());
                } catch (IllegalAccessException e) {
                    Log.e("SDK" + e.toString());
                } catch (InvocationTargetException e) {
                    Log.e("SDK" + e.toString());
                } catch (JSONException e) {
                    Log.e("SDK" + e.toString());
                }
            }
        }
        return array;
    }

    /**
     * Returns null for null or malformed text, so fromJsonList can tell "no array" from an array
     * of null elements.
     */
    private static <T extends JsonSerializable> T[] parseObjectArrayFromString(
            String jsonstring, Class<T> type) {
        T array[] = null;
        if (jsonstring != null) {
            try {
                JSONArray jsonarray = new JSONArray(jsonstring);
                array = parseObjectArray(jsonarray, type);
            } catch (JSONException e) {
                Log.e("SDK" + e.toString());
            }
        }
        return array;
    }

    /**
     * A null object gives null; a missing constructor or any construction failure is logged and
     * also gives null.
     */
    private static <T extends JsonSerializable> T parseObject(JSONObject jsonobject,
            Class<T> type) {
        if (jsonobject == null) {
            return null;
        }
        if (type == null) {
            throw new IllegalArgumentException();
        }

        // Only a public constructor taking exactly one JSONObject is looked up.
        Class<?> c[] = { JSONObject.class };

        T result = null;
        try {
            Constructor<T> constructor = type.getConstructor(c);

            if (constructor == null) {
                throw new NoSuchMethodError(
                        "JSONObject's Constructor is not existed.");
            }

            constructor.setAccessible(true);

            Object args[] = { jsonobject };
            result = constructor.newInstance(args);

        } catch (SecurityException e) {
            Log.e("SDK" + e.toString());
        } catch (NoSuchMethodException e) {
            Log.e("SDK" + e.toString());
        } catch (IllegalArgumentException e) {
            Log.e("SDK" + e.toString());
        } catch (InstantiationException e) {
            Log.e("SDK" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("SDK" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("SDK" + e.toString());
        }

        return result;
    }
}

package com.hello.sandbox.network.gson;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one Gson. Returns are platform-typed: fromJson gives null for null or blank text,
 * getDataList and getDataMap give an empty mutable ArrayList/HashMap then.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }

    public static <T> List<T> getDataList(String json, Type typeOfList) {
        List<T> list = GSON.fromJson(json, typeOfList);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static <K, V> Map<K, V> getDataMap(String json, Type typeOfMap) {
        Map<K, V> map = GSON.fromJson(json, typeOfMap);
        return map == null ? new HashMap<>() : map;
    }
}

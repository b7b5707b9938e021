package com.selbero.azimov.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The in-memory entities of the event data, dropped when new data is ready (ModelBootstrap). */
public final class EntityCache {
    private static final Map<String, Object> ENTITIES = new ConcurrentHashMap<>();

    private EntityCache() {
    }

    public static void reset() {
        ENTITIES.clear();
    }
}

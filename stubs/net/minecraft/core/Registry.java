// Stand-in of the host (Minecraft 1.21.1), not the real game: entries by id, with a default entry
// for an unknown id as the game's defaulted registries have.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public Registry(String defaultKey) {
        this.defaultKey = ResourceLocation.withDefaultNamespace(defaultKey);
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byKey.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        byKey.put(id, value);
        keys.put(value, id);
        return value;
    }

    public boolean containsKey(ResourceLocation id) {
        return byKey.containsKey(id);
    }

    public T get(ResourceLocation id) {
        T value = byKey.get(id);
        return value != null ? value : byKey.get(defaultKey);
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation key = keys.get(value);
        return key != null ? key : defaultKey;
    }
}

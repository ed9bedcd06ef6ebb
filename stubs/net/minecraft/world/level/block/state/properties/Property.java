// Stand-in of the host (Minecraft 1.21.1), not the real game: a named block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Optional<T> getValue(String value);

    public abstract String getName(T value);
}

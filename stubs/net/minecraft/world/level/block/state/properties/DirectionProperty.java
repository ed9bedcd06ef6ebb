// Stand-in of the host (Minecraft 1.21.1), not the real game: a block state property holding a face.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private DirectionProperty(String name) {
        super(name);
    }

    public static DirectionProperty create(String name) {
        return new DirectionProperty(name);
    }

    @Override
    public Optional<Direction> getValue(String value) {
        return Arrays.stream(Direction.values()).filter(direction -> direction.getName().equals(value)).findFirst();
    }

    @Override
    public String getName(Direction value) {
        return value.getName();
    }
}

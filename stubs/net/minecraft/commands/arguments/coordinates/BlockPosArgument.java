// Stand-in of the host (Minecraft 1.21.1), not the real game: a block position typed as "x y z",
// where ~ and ~N are relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    private BlockPosArgument() {
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        BlockPos pos = context.getArgument(name, Coordinates.class).resolve(source.getPosition());
        if (!source.getLevel().hasChunkAt(pos)) {
            throw new CommandSyntaxException("That position is not loaded");
        }
        if (source.getLevel().isOutsideBuildHeight(pos)) {
            throw new CommandSyntaxException("That position is out of this world");
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Coordinate x = readCoordinate(reader);
        skipSpace(reader);
        Coordinate y = readCoordinate(reader);
        skipSpace(reader);
        return new Coordinates(x, y, readCoordinate(reader));
    }

    private static void skipSpace(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw new CommandSyntaxException("Incomplete block position: three coordinates are needed");
        }
        reader.skip(1);
    }

    private static Coordinate readCoordinate(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        // Only ~ is understood, so a ^ local coordinate fails as invalid here, though the game
        // accepts it.
        boolean relative = text.startsWith("~");
        String number = relative ? text.substring(1) : text;
        try {
            return new Coordinate(relative, number.isEmpty() && relative ? 0 : relative ? Double.parseDouble(number) : Integer.parseInt(number));
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Incomplete or invalid block position: " + text);
        }
    }

    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        BlockPos resolve(Vec3 base) {
            return BlockPos.containing(x.resolve(base.x), y.resolve(base.y), z.resolve(base.z));
        }
    }

    public record Coordinate(boolean relative, double value) {
        double resolve(double base) {
            return relative ? base + value : value;
        }
    }
}

// Stand-in of the host (Minecraft 1.21.1), not the real game: the blocks of a box, kept and saved in
// the game's structure NBT format (size, palette, blocks, entities, DataVersion).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private static final int DATA_VERSION = 3955;

    private final List<BlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    /** Keeps every block of the box, air included, except the ignored block. */
    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, Block toIgnore) {
        // The withEntities flag is ignored here, and no block entity data is copied, unlike the
        // game, which stores entities when asked along with each block entity's tag.
        this.size = size;
        blocks.clear();
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockState state = level.getBlockState(origin.offset(x, y, z));
                    if (!state.is(toIgnore)) {
                        blocks.add(new BlockInfo(new BlockPos(x, y, z), state));
                    }
                }
            }
        }
    }

    /** Returns false, placing nothing, for a template without blocks. */
    public boolean placeInWorld(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        // The pivot, random and settings are ignored: the game would apply them, and processors,
        // before setting blocks.
        for (BlockInfo info : blocks) {
            level.setBlock(pos.offset(info.pos()), info.state(), flags);
        }
        return !blocks.isEmpty();
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockTags = new ListTag();
        for (BlockInfo info : blocks) {
            if (!palette.contains(info.state())) {
                palette.add(info.state());
            }
            // Unlike the game's structure files, no nbt entry is written for block entities, so
            // sign text is not kept in a template.
            CompoundTag blockTag = new CompoundTag();
            blockTag.put("pos", intList(info.pos()));
            blockTag.putInt("state", palette.indexOf(info.state()));
            blockTags.add(blockTag);
        }
        ListTag paletteTags = new ListTag();
        palette.forEach(state -> paletteTags.add(NbtUtils.writeBlockState(state)));
        tag.put("size", intList(size));
        tag.put("palette", paletteTags);
        tag.put("blocks", blockTags);
        tag.put("entities", new ListTag());
        tag.putInt("DataVersion", DATA_VERSION);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2));
        ListTag paletteTags = tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTags.size(); i++) {
            palette.add(NbtUtils.readBlockState(paletteTags.getCompound(i)));
        }
        ListTag blockTags = tag.getList("blocks", Tag.TAG_COMPOUND);
        blocks.clear();
        for (int i = 0; i < blockTags.size(); i++) {
            CompoundTag blockTag = blockTags.getCompound(i);
            ListTag pos = blockTag.getList("pos", Tag.TAG_INT);
            blocks.add(new BlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), palette.get(blockTag.getInt("state"))));
        }
    }

    private static ListTag intList(Vec3i vec) {
        ListTag list = new ListTag();
        list.add(new IntTag(vec.getX()));
        list.add(new IntTag(vec.getY()));
        list.add(new IntTag(vec.getZ()));
        return list;
    }

    private record BlockInfo(BlockPos pos, BlockState state) {
    }
}

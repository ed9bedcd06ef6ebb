/*
 * Builds and maintains a sky hub around (0, 229, 0) and answers position queries about it.
 * createHub checks a lodestone marker first. With no marker it clears the hub box, places the
 * airship template, swaps or removes some of its blocks, adds the start sign, runs the cleanup
 * passes and sets the marker last. With the marker present it only reruns the cleanup passes. A
 * separate editing pair places the template at any origin and later exports the same 83x56x45 box
 * back to an NBT file.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.OneBlockBorne;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class HubManager {
    // Hub is placed in the sky
    private static final BlockPos HUB_POS = new BlockPos(0, 229, 0);
    private static final ResourceLocation TEMPORARY_AIRSHIP_STRUCTURE =
            ResourceLocation.fromNamespaceAndPath("oneblockborne", "temporary_hub_airship");

    /**
     * Applied to HUB_POS this gives the template origin (-41, 220, -22), so the 83x45 footprint
     * spans x -41..41 and z -22..22, centred on the hub column.
     */
    private static final BlockPos AIRSHIP_ORIGIN_OFFSET = new BlockPos(-41, -9, -22);
    private static final double SPAWN_X = 7.0;
    private static final double SPAWN_Y = 235.0;
    private static final double SPAWN_Z = 0.0;
    private static final BlockPos START_SIGN_POS = new BlockPos(2, 236, 0);

    // Area scanned for leftover barriers at the old ship entry.
    private static final int OLD_SHIP_ENTRY_BARRIER_MIN_X = -12;
    private static final int OLD_SHIP_ENTRY_BARRIER_MAX_X = 3;
    private static final int OLD_SHIP_ENTRY_BARRIER_Y = 229;
    private static final int OLD_SHIP_ENTRY_BARRIER_RADIUS_Z = 9;

    private static final int AIRSHIP_SIZE_X = 83;
    private static final int AIRSHIP_SIZE_Y = 56;
    private static final int AIRSHIP_SIZE_Z = 45;
    private static final Vec3i AIRSHIP_SIZE = new Vec3i(AIRSHIP_SIZE_X, AIRSHIP_SIZE_Y, AIRSHIP_SIZE_Z);
    private static final int HUB_RADIUS_X = 48;
    private static final int HUB_RADIUS_Z = 30;
    /**
     * The drop window lies below the airship's lowest layer at y 220, so a player who falls off
     * the ship passes through it.
     */
    private static final double DROP_TRIGGER_MIN_Y = 205.0;
    private static final double DROP_TRIGGER_MAX_Y = 219.5;
    private static final int DROP_TRIGGER_RADIUS_X = 50;
    private static final int DROP_TRIGGER_RADIUS_Z = 32;
    /**
     * Together with the DROP_TRIGGER radii these bounds define the hub box used by isInHub and
     * clearHubArea. That box is x -50..50, y 204..280 and z -32..32.
     */
    private static final int PROTECTION_MIN_Y = 204;
    private static final int PROTECTION_MAX_Y = 280;
    /**
     * This sits on the lowest protected layer, inside the box that clearHubArea empties, so a full
     * rebuild removes any old marker before placing the new one.
     */
    private static final BlockPos HUB_VERSION_MARKER_POS = new BlockPos(0, PROTECTION_MIN_Y, 0);
    private static final Block HUB_VERSION_MARKER_BLOCK = Blocks.LODESTONE;
    private static final float SPAWN_YAW = 90.0F;
    private static final float SPAWN_PITCH = 0.0F;

    public static BlockPos getHubPos() {
        return HUB_POS;
    }

    /**
     * The values 7.0, 235.0 and 0.0 map to block (7, 235, 0).
     */
    public static BlockPos getSpawnPos() {
        return BlockPos.containing(SPAWN_X, SPAWN_Y, SPAWN_Z);
    }

    public static double getSpawnX() {
        return SPAWN_X;
    }

    public static double getSpawnY() {
        return SPAWN_Y;
    }

    public static double getSpawnZ() {
        return SPAWN_Z;
    }

    public static BlockPos getMenuPos() {
        return getSpawnPos();
    }

    /**
     * With the spawn block at (7, 235, 0), this sets a solid floor at y 234 and clears y 235 and
     * 236, giving a standing player a two-block-high gap. It runs on every createHub path, so
     * template edits cannot bury the spawn.
     */
    public static void ensureMenuSafety(ServerLevel level) {
        BlockPos menuPos = getMenuPos();
        level.setBlock(menuPos.below(), Blocks.CHISELED_DEEPSLATE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(menuPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(menuPos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public static float getSpawnYaw() {
        return SPAWN_YAW;
    }

    public static float getSpawnPitch() {
        return SPAWN_PITCH;
    }

    /**
     * The marker is set only after every other step finishes. If generation throws partway, the
     * next call sees no marker and rebuilds from scratch. The cleanup passes still run on an
     * already generated hub, so stray barriers or markers are cleared on each call.
     */
    public static void createHub(ServerLevel level) {
        if (isCurrentHubGenerated(level)) {
            ensureMenuSafety(level);
            removeOldShipEntryBarriers(level);
            removeFloatingBlueprintMarkers(level);
            return;
        }

        clearHubArea(level);
        // The sign and its frame are placed after sanitizing, so they overwrite whatever the
        // template put at those positions.
        placeTemporaryAirship(level);
        sanitizeTemporaryAirship(level);
        placeStartInstructionSign(level);
        removeOldShipEntryBarriers(level);
        removeFloatingBlueprintMarkers(level);
        ensureMenuSafety(level);
        placeHubVersionMarker(level);
    }

    /**
     * This uses the caller's origin instead of the hub origin, so a copy can be placed elsewhere
     * for editing. It returns false and logs an error only when the structure manager has no
     * template under that id.
     */
    public static boolean placeTemporaryAirshipForEditing(ServerLevel level, BlockPos origin) {
        StructurePlaceSettings settings = new StructurePlaceSettings().setIgnoreEntities(true);
        return level.getStructureManager().get(TEMPORARY_AIRSHIP_STRUCTURE)
                .map(template -> {
                    placeTemplate(level, template, origin, settings);
                    return true;
                })
                .orElseGet(() -> {
                    OneBlockBorne.LOGGER.error("Temporary Hub airship structure '{}' was not found.", TEMPORARY_AIRSHIP_STRUCTURE);
                    return false;
                });
    }

    /**
     * Pass the same origin used with placeTemporaryAirshipForEditing so the captured box lines up
     * with the placed copy. Entities are not captured, and structure void blocks are left out of
     * the saved template. Missing parent directories are created and the file is written as
     * compressed NBT. An IOException from either step reaches the caller.
     */
    public static Path saveTemporaryAirshipEdit(ServerLevel level, BlockPos origin) throws IOException {
        StructureTemplate template = new StructureTemplate();
        template.fillFromWorld(level, origin, AIRSHIP_SIZE, false, Blocks.STRUCTURE_VOID);
        CompoundTag tag = template.save(new CompoundTag());
        Path outputPath = getTemporaryAirshipEditOutputPath();
        Files.createDirectories(outputPath.getParent());
        NbtIo.writeCompressed(tag, outputPath);
        OneBlockBorne.LOGGER.info(
                "Exported temporary Hub airship edit from {} with size {}x{}x{} to {}.",
                origin,
                AIRSHIP_SIZE_X,
                AIRSHIP_SIZE_Y,
                AIRSHIP_SIZE_Z,
                outputPath
        );
        return outputPath;
    }

    /**
     * Each bound is inclusive. For example, (50, 204, -32) is inside, while (51, 204, 0) and (0,
     * 203, 0) are outside.
     */
    public static boolean isInHub(BlockPos pos) {
        return Math.abs(pos.getX() - HUB_POS.getX()) <= DROP_TRIGGER_RADIUS_X
                && pos.getY() >= PROTECTION_MIN_Y
                && pos.getY() <= PROTECTION_MAX_Y
                && Math.abs(pos.getZ() - HUB_POS.getZ()) <= DROP_TRIGGER_RADIUS_Z;
    }

    public static boolean isOnPortal(ServerPlayer player) {
        if (player.getY() < DROP_TRIGGER_MIN_Y || player.getY() > DROP_TRIGGER_MAX_Y) {
            return false;
        }

        // Math.floor matters for negative coordinates: x = -50.3 floors to -51, which is outside
        // the radius of 50, whereas an int cast would give -50 and count it as inside. The y test
        // uses the raw double, so 219.5 itself still qualifies.
        int playerX = (int) Math.floor(player.getX()) - HUB_POS.getX();
        int playerZ = (int) Math.floor(player.getZ()) - HUB_POS.getZ();
        return Math.abs(playerX) <= DROP_TRIGGER_RADIUS_X && Math.abs(playerZ) <= DROP_TRIGGER_RADIUS_Z;
    }

    public static void spawnPortalEffects(ServerLevel level, long gameTime) {
        // Intentionally empty.
    }

    /**
     * This relies only on the block type at one position. Any lodestone placed at (0, 204, 0)
     * makes createHub skip regeneration.
     */
    private static boolean isCurrentHubGenerated(ServerLevel level) {
        return level.getBlockState(HUB_VERSION_MARKER_POS).is(HUB_VERSION_MARKER_BLOCK);
    }

    private static void placeHubVersionMarker(ServerLevel level) {
        level.setBlock(HUB_VERSION_MARKER_POS, HUB_VERSION_MARKER_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * This sets 101 x 77 x 65 positions to air with full updates, whether or not they already hold
     * air.
     */
    private static void clearHubArea(ServerLevel level) {
        for (int x = -DROP_TRIGGER_RADIUS_X; x <= DROP_TRIGGER_RADIUS_X; x++) {
            for (int y = PROTECTION_MIN_Y; y <= PROTECTION_MAX_Y; y++) {
                for (int z = -DROP_TRIGGER_RADIUS_Z; z <= DROP_TRIGGER_RADIUS_Z; z++) {
                    level.setBlock(HUB_POS.offset(x, y - HUB_POS.getY(), z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * When the template is missing this only logs. createHub still sanitizes, adds the sign and
     * sets the marker, and with the marker set later calls skip regeneration.
     */
    private static void placeTemporaryAirship(ServerLevel level) {
        BlockPos origin = getAirshipOrigin();
        StructurePlaceSettings settings = new StructurePlaceSettings().setIgnoreEntities(true);

        level.getStructureManager().get(TEMPORARY_AIRSHIP_STRUCTURE)
                .ifPresentOrElse(
                        template -> placeTemplate(level, template, origin, settings),
                        () -> OneBlockBorne.LOGGER.error("Temporary Hub airship structure '{}' was not found.", TEMPORARY_AIRSHIP_STRUCTURE)
                );
    }

    private static void placeTemplate(
            ServerLevel level,
            StructureTemplate template,
            BlockPos origin,
            StructurePlaceSettings settings
    ) {
        // The same origin serves as position and pivot. Block.UPDATE_ALL updates neighbours and
        // sends the change to clients.
        template.placeInWorld(level, origin, origin, settings, level.getRandom(), Block.UPDATE_ALL);
        OneBlockBorne.LOGGER.info("Temporary Hub airship placed at {}.", origin);
    }

    private static BlockPos getAirshipOrigin() {
        return HUB_POS.offset(AIRSHIP_ORIGIN_OFFSET);
    }

    private static Path getTemporaryAirshipEditOutputPath() {
        return Path.of(System.getProperty("user.home"))
                .resolve("Desktop")
                .resolve("LanveNia_Workspace")
                .resolve("Hub_Edit")
                .resolve("incoming")
                .resolve("temporary_hub_airship_edited.nbt");
    }

    /**
     * This walks every one of the 83 x 56 x 45 = 209,160 positions in the template box. Removal is
     * checked before replacement, so a block matching both lists becomes air.
     */
    private static void sanitizeTemporaryAirship(ServerLevel level) {
        BlockPos origin = getAirshipOrigin();

        for (int x = 0; x < AIRSHIP_SIZE_X; x++) {
            for (int y = 0; y < AIRSHIP_SIZE_Y; y++) {
                for (int z = 0; z < AIRSHIP_SIZE_Z; z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    Block block = level.getBlockState(pos).getBlock();

                    if (shouldRemoveTemporaryAirshipBlock(block)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        continue;
                    }

                    Block replacement = getSafeTemporaryAirshipReplacement(block);
                    if (replacement != null) {
                        level.setBlock(pos, replacement.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    /**
     * The test is a substring match on the full namespace:path id, so it applies to blocks from
     * any namespace. For example, "minecraft:blast_furnace" matches "furnace", and
     * "minecraft:trapped_chest" matches "chest".
     */
    private static boolean shouldRemoveTemporaryAirshipBlock(Block block) {
        String blockId = BuiltInRegistries.BLOCK.getKey(block).toString();
        return blockId.contains("chest")
                || blockId.contains("barrel")
                || blockId.contains("shulker")
                || blockId.contains("furnace")
                || blockId.contains("smoker")
                || blockId.contains("crafter")
                || blockId.contains("hopper")
                || blockId.contains("depot")
                || blockId.contains("vault")
                || blockId.contains("tank")
                || blockId.contains("blaze_burner")
                || blockId.contains("mechanical")
                || blockId.contains("cogwheel")
                || blockId.contains("shaft")
                || blockId.contains("gearbox")
                || blockId.contains("belt")
                || blockId.contains("pump")
                || blockId.contains("redstone_link")
                || blockId.contains("rotation_speed_controller")
                || blockId.contains("creative")
                || blockId.contains("cannon");
    }

    /**
     * It returns null when the block keeps its state. Beehive and nest matching works by substring
     * on the id, while the other cases compare exact vanilla blocks, which covers all three anvil
     * damage stages.
     */
    private static Block getSafeTemporaryAirshipReplacement(Block block) {
        String blockId = BuiltInRegistries.BLOCK.getKey(block).toString();

        if (block == Blocks.COAL_BLOCK) {
            return Blocks.DEEPSLATE_TILES;
        }
        if (block == Blocks.BONE_BLOCK) {
            return Blocks.LIGHT_GRAY_WOOL;
        }
        if (blockId.contains("beehive") || blockId.contains("bee_nest")) {
            return Blocks.STRIPPED_OAK_WOOD;
        }
        if (block == Blocks.ANVIL || block == Blocks.CHIPPED_ANVIL || block == Blocks.DAMAGED_ANVIL) {
            return Blocks.POLISHED_DEEPSLATE;
        }
        return null;
    }

    /**
     * The sign faces east and is backed by a block on its west side. Lanterns stand to the north
     * and south, and copper flanks the backing block.
     */
    private static void placeStartInstructionSign(ServerLevel level) {
        BlockPos signPos = START_SIGN_POS;

        level.setBlock(signPos.relative(Direction.WEST), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(signPos.relative(Direction.WEST).relative(Direction.NORTH), Blocks.WAXED_CUT_COPPER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(signPos.relative(Direction.WEST).relative(Direction.SOUTH), Blocks.WAXED_CUT_COPPER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(signPos.relative(Direction.NORTH), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(signPos.relative(Direction.SOUTH), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);

        level.setBlock(
                signPos,
                Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, Direction.EAST),
                Block.UPDATE_ALL
        );

        // The text is written only if placement produced a sign block entity. setChanged marks it
        // for saving, and sendBlockUpdated pushes the new text to clients that already have the
        // chunk.
        if (level.getBlockEntity(signPos) instanceof SignBlockEntity sign) {
            SignText text = sign.getFrontText()
                    .setMessage(0, Component.literal("LanveNia"))
                    .setMessage(1, Component.literal("To Begin"))
                    .setMessage(2, Component.literal("Jump"))
                    .setMessage(3, Component.literal("←      →"))
                    .setHasGlowingText(true);

            sign.setText(text, true);
            sign.setChanged();
            level.sendBlockUpdated(signPos, level.getBlockState(signPos), level.getBlockState(signPos), Block.UPDATE_ALL);
        }
    }

    /**
     * This scans a single layer, y 229, across x -12..3 and z -9..9, which is 304 positions. Only
     * barrier blocks are removed.
     */
    private static void removeOldShipEntryBarriers(ServerLevel level) {
        for (int x = OLD_SHIP_ENTRY_BARRIER_MIN_X; x <= OLD_SHIP_ENTRY_BARRIER_MAX_X; x++) {
            for (int z = -OLD_SHIP_ENTRY_BARRIER_RADIUS_Z; z <= OLD_SHIP_ENTRY_BARRIER_RADIUS_Z; z++) {
                BlockPos pos = new BlockPos(x, OLD_SHIP_ENTRY_BARRIER_Y, z);
                if (level.getBlockState(pos).is(Blocks.BARRIER)) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * This scans x -48..48, y 204..280 and z -30..30, a narrower area than clearHubArea. A marker
     * block is removed only when it touches nothing on any side, so structure, jigsaw and barrier
     * blocks that are attached to the ship stay.
     */
    private static void removeFloatingBlueprintMarkers(ServerLevel level) {
        for (int x = -HUB_RADIUS_X; x <= HUB_RADIUS_X; x++) {
            for (int y = PROTECTION_MIN_Y; y <= PROTECTION_MAX_Y; y++) {
                for (int z = -HUB_RADIUS_Z; z <= HUB_RADIUS_Z; z++) {
                    BlockPos pos = HUB_POS.offset(x, y - HUB_POS.getY(), z);
                    Block block = level.getBlockState(pos).getBlock();
                    if (isBlueprintMarkerBlock(block) && isCompletelyIsolated(level, pos)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    private static boolean isBlueprintMarkerBlock(Block block) {
        return block == Blocks.STRUCTURE_BLOCK
                || block == Blocks.JIGSAW
                || block == Blocks.BARRIER;
    }

    /**
     * All six face neighbours must be air. Edges and corners are not checked.
     */
    private static boolean isCompletelyIsolated(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (!level.getBlockState(pos.relative(direction)).isAir()) {
                return false;
            }
        }
        return true;
    }
}

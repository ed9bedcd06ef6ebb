/*
 * Tracks one shared one-block progression for the whole server: a single static count of broken
 * blocks decides the current phase, which block the one block turns into next, which mobs may
 * spawn, and when each one-time supply crate fires. The static fields mirror OneBlockSavedData.
 * loadProgress copies the stored values into them, and saveProgress copies them back and marks the
 * data dirty, so loadProgress must run before the island and team calls, which return null, false
 * or empty until then. Each break increments the count and, at an exact phase threshold, starts a
 * 600-tick transition. When tickPhaseTransition counts that down, it queues three opening blocks,
 * and getNextBlock hands those out before random picks resume.
 */
package com.lanvenia.oneblockborn.oneblock;

import com.lanvenia.oneblockborn.ModBlocks;
import com.lanvenia.oneblockborn.OneBlockBorne;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every member is static, so one progress state serves all islands. onOneBlockBroken(island)
 * copies the global count onto the island rather than keeping a count per island.
 */
public class OneBlockManager {
  /**
   * Used for the single-island overloads, as the fallback transition position, and as the base for
   * placing new islands.
   */
  private static final BlockPos DEFAULT_ONE_BLOCK_POS = new BlockPos(1000, 64, 0);

  /**
   * Compared against RANDOM.nextInt(100), so only rolls 0 and 1 pass, a 2 in 100 chance per
   * trySpawnMob call.
   */
  private static final int MOB_SPAWN_CHANCE_PERCENT = 2;
  /**
   * While a transition runs, progress is saved whenever the remaining ticks are a multiple of
   * this, which is once every 20 ticks.
   */
  private static final int PHASE_TRANSITION_SAVE_INTERVAL_TICKS = 20;

  /**
   * Phase thresholds, in ascending order, measured in broken blocks. A phase begins when the count
   * reaches its value: 349 is still Nature and 350 is Mining. getCurrentPhaseName, getNextBlock,
   * shouldStartPhaseTransition and the mob pickers all compare against these.
   */
  private static final int NATURE_PHASE_START = 100;
  private static final int MINING_PHASE_START = 350;
  private static final int INDUSTRY_PHASE_START = 1200;
  private static final int EXPANSION_PHASE_START = 2500;
  private static final int NETHER_PHASE_START = 4000;
  private static final int END_PHASE_START = 6500;
  private static final int ENDGAME_PHASE_START = 9500;

  /**
   * Supply thresholds. Each crate fires when the count is at or above its value and its flag is
   * still false. Because the test is >=, a count that is already past a threshold (for example
   * after a reset of flags only) still fires on the next check.
   */
  private static final int WATER_SUPPLY_BLOCKS = 75;
  private static final int FARMING_SUPPLY_BLOCKS = 250;
  private static final int LAVA_SUPPLY_BLOCKS = 1400;
  private static final int DRIPSTONE_SUPPLY_BLOCKS = 1800;
  private static final int FROZEN_SUPPLY_BLOCKS = 2600;
  private static final int ARBORETUM_SUPPLY_BLOCKS = 2800;
  private static final int APIARY_SUPPLY_BLOCKS = 3000;
  private static final int COCOA_SUPPLY_BLOCKS = 3200;
  private static final int NETHER_SUPPLY_BLOCKS = 4200;
  /**
   * Hostile mining mobs start appearing with the Industry phase.
   */
  private static final int MINING_MOBS_START = INDUSTRY_PHASE_START;

  /**
   * One shared, unseeded generator behind every block, mob and spawn-chance roll.
   */
  private static final Random RANDOM = new Random();
  /**
   * Looked up only through getBlockWeight; any block without an entry weighs 50.
   */
  private static final Map<Block, Integer> BLOCK_WEIGHTS = createBlockWeights();

  /**
   * Global number of one-block breaks; it drives every phase and supply decision.
   */
  private static int brokenBlocks = 0;
  /**
   * The nine supply flags flip to true once each and are persisted, so a crate never fires twice,
   * even across restarts.
   */
  private static boolean waterSupplySpawned = false;
  private static boolean farmingSupplySpawned = false;
  private static boolean lavaSupplySpawned = false;
  private static boolean dripstoneSupplySpawned = false;
  private static boolean frozenSupplySpawned = false;
  private static boolean arboretumSupplySpawned = false;
  private static boolean apiarySupplySpawned = false;
  private static boolean cocoaSupplySpawned = false;
  private static boolean netherSupplySpawned = false;
  /**
   * An empty string means no crate is pending. Any other value makes ensureIslandOneBlock place a
   * supply crate instead of a normal block until clearActiveSupplyType runs.
   */
  private static String activeSupplyType = "";
  /**
   * Stays null until loadProgress runs; every delegating method checks it first.
   */
  private static OneBlockSavedData savedData;
  /**
   * The transition flag, its remaining ticks and its position are saved and restored with the
   * rest, so a countdown survives a restart.
   */
  private static boolean phaseTransitionActive = false;
  private static int phaseTransitionTicks = 0;
  private static BlockPos phaseTransitionOneBlockPos = DEFAULT_ONE_BLOCK_POS;
  /**
   * A first-in, first-out queue that getNextBlock drains before any random pick. It is persisted
   * as registry id strings and rebuilt through addOptionalBlock on load.
   */
  private static final List<Block> pendingPhaseStartBlocks = new ArrayList<>();

  // Tutorial / Pianura
  private static final List<Block> TUTORIAL_BLOCKS =
      List.of(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.OAK_LOG, Blocks.MOSS_BLOCK, Blocks.CLAY);

  // Nature
  private static final List<Block> NATURE_BLOCKS =
      List.of(
          Blocks.GRASS_BLOCK,
          Blocks.DIRT,
          Blocks.OAK_LOG,
          Blocks.BIRCH_LOG,
          Blocks.PODZOL,
          Blocks.STONE,
          Blocks.COBBLESTONE,
          Blocks.PUMPKIN,
          Blocks.MELON,
          Blocks.CLAY);

  // Mining / Grotte
  private static final List<Block> MINING_BLOCKS = createMiningBlocks();

  // Industry / Ferro Antico
  private static final List<Block> INDUSTRY_BLOCKS = createIndustryBlocks();

  // Expansion / Foresta Profonda
  private static final List<Block> EXPANSION_BLOCKS =
      List.of(
          Blocks.OAK_LOG,
          Blocks.SPRUCE_LOG,
          Blocks.DARK_OAK_LOG,
          Blocks.JUNGLE_LOG,
          Blocks.ACACIA_LOG,
          Blocks.CHERRY_LOG,
          Blocks.MANGROVE_LOG,
          Blocks.BAMBOO_BLOCK,

          Blocks.OAK_PLANKS,
          Blocks.SPRUCE_PLANKS,
          Blocks.DARK_OAK_PLANKS,
          Blocks.JUNGLE_PLANKS,
          Blocks.ACACIA_PLANKS,
          Blocks.CHERRY_PLANKS,
          Blocks.MANGROVE_PLANKS,
          Blocks.BAMBOO_PLANKS,

          Blocks.ANDESITE,
          Blocks.MOSSY_COBBLESTONE,
          Blocks.STONE_BRICKS,
          Blocks.BRICKS,
          Blocks.TERRACOTTA,
          Blocks.MUD_BRICKS);

  // Nether / Oasi Rossa
  private static final List<Block> NETHER_BLOCKS =
      List.of(
          Blocks.NETHERRACK,
          Blocks.BASALT,
          Blocks.SMOOTH_BASALT,
          Blocks.BLACKSTONE,
          Blocks.POLISHED_BLACKSTONE,
          Blocks.POLISHED_BLACKSTONE_BRICKS,

          Blocks.SOUL_SAND,
          Blocks.SOUL_SOIL,
          Blocks.CRIMSON_NYLIUM,
          Blocks.WARPED_NYLIUM,
          Blocks.CRIMSON_STEM,
          Blocks.WARPED_STEM,

          Blocks.NETHER_BRICKS,
          Blocks.RED_NETHER_BRICKS,
          Blocks.GLOWSTONE,
          Blocks.NETHER_QUARTZ_ORE,
          Blocks.NETHER_GOLD_ORE,
          Blocks.MAGMA_BLOCK,
          Blocks.ANCIENT_DEBRIS,
          Blocks.QUARTZ_BLOCK);

  // End / Isole della Fine
  private static final List<Block> END_BLOCKS =
      List.of(
          Blocks.END_STONE,
          Blocks.END_STONE_BRICKS,
          Blocks.PURPUR_BLOCK,
          Blocks.PURPUR_PILLAR,
          Blocks.OBSIDIAN);

  // Endgame / Accesso Endgame
  private static final List<Block> ENDGAME_BLOCKS =
      List.of(
          Blocks.DIAMOND_ORE,
          Blocks.DEEPSLATE_DIAMOND_ORE,
          Blocks.EMERALD_ORE,
          Blocks.DEEPSLATE_EMERALD_ORE,
          Blocks.ANCIENT_DEBRIS,
          Blocks.GILDED_BLACKSTONE,
          Blocks.PRISMARINE,
          Blocks.DARK_PRISMARINE,
          Blocks.SEA_LANTERN,
          Blocks.SCULK,
          Blocks.SCULK_CATALYST,
          Blocks.SCULK_SENSOR,
          Blocks.END_STONE_BRICKS,
          Blocks.PURPUR_BLOCK,
          Blocks.OBSIDIAN);

  // Nature / Pianura Radiosa
  private static final List<EntityType<?>> NATURE_MOBS =
      List.of(
          EntityType.CHICKEN,
          EntityType.SHEEP,
          EntityType.PIG,
          EntityType.COW,
          EntityType.VILLAGER);

  // Mining / Grotte
  private static final List<EntityType<?>> MINING_MOBS =
      List.of(
          EntityType.ZOMBIE,
          EntityType.SKELETON,
          EntityType.SPIDER);

  // Nether / Oasi Rossa
  private static final List<EntityType<?>> NETHER_MOBS =
      List.of(
          EntityType.BLAZE,
          EntityType.MAGMA_CUBE,
          EntityType.PIGLIN,
          EntityType.WITHER_SKELETON);

  // End / Isole della Fine
  private static final List<EntityType<?>> END_MOBS =
      List.of(
          EntityType.ENDERMAN,
          EntityType.SHULKER);

  /**
   * Only logs a line. Calling it still forces class initialisation, which builds the static block
   * lists and weights.
   */
  public static void init() {
    OneBlockBorne.LOGGER.info("OneBlock Manager loaded.");
  }

  /**
   * Returns a mutable copy, which leaves room for appended entries such as the optional ones used
   * in createIndustryBlocks.
   */
  private static List<Block> createMiningBlocks() {
    List<Block> blocks =
        new ArrayList<>(
            List.of(
                Blocks.STONE,
                Blocks.COBBLESTONE,
                Blocks.COAL_ORE,
                Blocks.IRON_ORE,
                Blocks.COPPER_ORE,
                Blocks.ANDESITE,
                Blocks.GRANITE,
                Blocks.DIORITE,
                Blocks.SANDSTONE));

    return blocks;
  }

  private static List<Block> createIndustryBlocks() {
    List<Block> blocks =
        new ArrayList<>(
            List.of(
                Blocks.REDSTONE_ORE,
                Blocks.GOLD_ORE,
                Blocks.LAPIS_ORE,
                Blocks.DEEPSLATE,
                Blocks.DEEPSLATE_REDSTONE_ORE,
                Blocks.DEEPSLATE_GOLD_ORE,
                Blocks.DEEPSLATE_LAPIS_ORE,
                Blocks.IRON_ORE,
                Blocks.DEEPSLATE_IRON_ORE,
                Blocks.ANDESITE,
                Blocks.RAW_GOLD_BLOCK,
                Blocks.REDSTONE_BLOCK,
                Blocks.LAPIS_BLOCK,
                Blocks.TUFF,
                Blocks.TUFF_BRICKS,
                Blocks.POLISHED_TUFF,
                Blocks.CALCITE,
                Blocks.AMETHYST_BLOCK,
                Blocks.COPPER_BLOCK,
                Blocks.RAW_COPPER_BLOCK,
                Blocks.IRON_BLOCK));

    // Se Create è installato, aggiungiamo blocchi compatibili senza creare dipendenza obbligatoria.
    addOptionalBlock(blocks, "create:zinc_ore");
    // Each optional id is added only when its block is registered, so the list length depends on
    // which mods are loaded.
    addOptionalBlock(blocks, "create:deepslate_zinc_ore");

    return blocks;
  }

  /**
   * Parses the namespaced id and appends the block only if the block registry contains it; unknown
   * ids are skipped silently. loadProgress also uses this to restore the pending queue, so queued
   * blocks whose ids are no longer registered are dropped. A malformed id makes
   * ResourceLocation.parse throw.
   */
  private static void addOptionalBlock(List<Block> blocks, String blockName) {
    ResourceLocation blockId = ResourceLocation.parse(blockName);
    if (BuiltInRegistries.BLOCK.containsKey(blockId)) {
      blocks.add(BuiltInRegistries.BLOCK.get(blockId));
    }
  }

  /**
   * Relative odds used by randomFrom inside one list. For TUTORIAL_BLOCKS the weights are grass
   * 80, dirt 130, oak log 90, moss 50 by default and clay 70, for a total of 420, so dirt appears
   * about 130/420, roughly 31% of the time.
   */
  private static Map<Block, Integer> createBlockWeights() {
    Map<Block, Integer> weights = new HashMap<>();

    // Comuni
    weights.put(Blocks.STONE, 100);
    weights.put(Blocks.COBBLESTONE, 90);
    weights.put(Blocks.DIRT, 130);
    weights.put(Blocks.OAK_LOG, 90);
    weights.put(Blocks.BIRCH_LOG, 80);
    weights.put(Blocks.GRASS_BLOCK, 80);
    weights.put(Blocks.PODZOL, 70);
    weights.put(Blocks.CLAY, 70);
    weights.put(Blocks.DEEPSLATE, 80);
    weights.put(Blocks.NETHERRACK, 80);
    weights.put(Blocks.END_STONE, 80);

    // Poco comuni
    weights.put(Blocks.SANDSTONE, 35);
    weights.put(Blocks.ANDESITE, 130);
    weights.put(Blocks.GRANITE, 65);
    weights.put(Blocks.DIORITE, 65);

    // Minerali utili
    weights.put(Blocks.COAL_ORE, 85);
    weights.put(Blocks.COPPER_ORE, 70);
    weights.put(Blocks.IRON_ORE, 90);
    weights.put(Blocks.DEEPSLATE_IRON_ORE, 75);

    // Minerali rari
    weights.put(Blocks.DEEPSLATE_REDSTONE_ORE, 20);
    weights.put(Blocks.REDSTONE_ORE, 20);
    weights.put(Blocks.NETHER_QUARTZ_ORE, 30);
    weights.put(Blocks.GOLD_ORE, 25);
    weights.put(Blocks.DEEPSLATE_GOLD_ORE, 25);
    weights.put(Blocks.NETHER_GOLD_ORE, 25);
    weights.put(Blocks.LAPIS_ORE, 20);
    weights.put(Blocks.DEEPSLATE_LAPIS_ORE, 20);

    // Molto rari
    weights.put(Blocks.EMERALD_ORE, 10);
    weights.put(Blocks.DEEPSLATE_EMERALD_ORE, 10);
    // Diamond ores weigh 2, so within ENDGAME_BLOCKS they are far rarer than any block that falls
    // back to the default weight of 50.
    weights.put(Blocks.DIAMOND_ORE, 2);
    weights.put(Blocks.DEEPSLATE_DIAMOND_ORE, 2);

    // Ancient Debris: rarissimo.
    weights.put(Blocks.ANCIENT_DEBRIS, 1);

    // Storage block: premi rari.
    weights.put(Blocks.COPPER_BLOCK, 2);
    weights.put(Blocks.RAW_COPPER_BLOCK, 5);
    weights.put(Blocks.IRON_BLOCK, 1);
    weights.put(Blocks.RAW_GOLD_BLOCK, 5);
    weights.put(Blocks.REDSTONE_BLOCK, 6);
    weights.put(Blocks.LAPIS_BLOCK, 8);

    return weights;
  }

  /**
   * Blocks missing from BLOCK_WEIGHTS, such as most Nether, End and Expansion blocks, get 50,
   * which makes such lists close to uniform.
   */
  private static int getBlockWeight(Block block) {
    return BLOCK_WEIGHTS.getOrDefault(block, 50);
  }

  /**
   * Reads or creates the saved data stored under "oneblockborne_progress" in the overworld's data
   * storage, so one copy is shared by all dimensions. It then overwrites every static field from
   * it. Call it before any other method that touches islands, teams or progress.
   */
  public static void loadProgress(MinecraftServer server) {
    ServerLevel level = server.overworld();

    savedData =
        level.getDataStorage()
            .computeIfAbsent(
                new SavedData.Factory<>(
                    OneBlockSavedData::new, OneBlockSavedData::load, null),
                "oneblockborne_progress");

    brokenBlocks = savedData.brokenBlocks;
    waterSupplySpawned = savedData.waterSupplySpawned;
    farmingSupplySpawned = savedData.farmingSupplySpawned;
    lavaSupplySpawned = savedData.lavaSupplySpawned;
    dripstoneSupplySpawned = savedData.dripstoneSupplySpawned;
    frozenSupplySpawned = savedData.frozenSupplySpawned;
    arboretumSupplySpawned = savedData.arboretumSupplySpawned;
    apiarySupplySpawned = savedData.apiarySupplySpawned;
    cocoaSupplySpawned = savedData.cocoaSupplySpawned;
    netherSupplySpawned = savedData.netherSupplySpawned;
    activeSupplyType = savedData.activeSupplyType;
    phaseTransitionActive = savedData.phaseTransitionActive;
    phaseTransitionTicks = savedData.phaseTransitionTicks;
    phaseTransitionOneBlockPos = savedData.phaseTransitionOneBlockPos;
    // Cleared before refilling so that a second load does not append to blocks left from an
    // earlier session.
    pendingPhaseStartBlocks.clear();
    for (String blockId : savedData.pendingPhaseStartBlocks) {
      addOptionalBlock(pendingPhaseStartBlocks, blockId);
    }

    // The repair call returns true when it changed stored positions, and the result is written to
    // disk at once rather than waiting for the next world save.
    if (savedData.repairDuplicateActiveTeamPositions(DEFAULT_ONE_BLOCK_POS)) {
      saveProgressNow(server);
    }

    OneBlockBorne.LOGGER.info("OneBlock progress loaded. Blocks: {}", brokenBlocks);
    OneBlockBorne.LOGGER.info("LanveNia teams loaded: {}", savedData.listTeamIslands().size());
  }

  /**
   * Returns all global progress to its starting values and zeroes island counters through the
   * saved data. Without loaded data, only memory is reset: saveProgress does nothing, and the log
   * reports 0 islands.
   */
  public static void resetProgress() {
    brokenBlocks = 0;
    waterSupplySpawned = false;
    farmingSupplySpawned = false;
    lavaSupplySpawned = false;
    dripstoneSupplySpawned = false;
    frozenSupplySpawned = false;
    arboretumSupplySpawned = false;
    apiarySupplySpawned = false;
    cocoaSupplySpawned = false;
    netherSupplySpawned = false;
    activeSupplyType = "";
    phaseTransitionActive = false;
    phaseTransitionTicks = 0;
    phaseTransitionOneBlockPos = DEFAULT_ONE_BLOCK_POS;
    pendingPhaseStartBlocks.clear();

    int resetIslands = savedData == null ? 0 : savedData.resetIslandBrokenBlocks();

    saveProgress();

    OneBlockBorne.LOGGER.info("OneBlock progress reset. Island counters reset: {}", resetIslands);
  }

  public static BlockPos getDefaultOneBlockPos() {
    return DEFAULT_ONE_BLOCK_POS;
  }

  /**
   * The island is created at or relative to the default position and receives the current global
   * count. It returns null before loadProgress.
   */
  public static OneBlockIsland getOrCreateIslandForPlayer(UUID playerId) {
    if (savedData == null) {
      return null;
    }

    return savedData.getOrCreateIslandForOwner(
        playerId, DEFAULT_ONE_BLOCK_POS, brokenBlocks);
  }

  public static OneBlockIsland getOrCreateSoloIslandForPlayer(UUID playerId) {
    if (savedData == null) {
      return null;
    }

    return savedData.getOrCreateSoloIslandForOwner(
        playerId, DEFAULT_ONE_BLOCK_POS, brokenBlocks);
  }

  /**
   * Convenience overload that creates the team with TeamJoinMode.OPEN.
   */
  public static OneBlockIsland createTeamIslandForPlayer(UUID playerId, String teamName) {
    return createTeamIslandForPlayer(playerId, teamName, TeamJoinMode.OPEN);
  }

  public static OneBlockIsland createTeamIslandForPlayer(
      UUID playerId, String teamName, TeamJoinMode teamJoinMode) {
    if (savedData == null) {
      return null;
    }

    return savedData.createTeamIslandForOwner(
        playerId, DEFAULT_ONE_BLOCK_POS, brokenBlocks, teamName, teamJoinMode);
  }

  public static OneBlockIsland getIslandForPlayer(UUID playerId) {
    if (savedData == null) {
      return null;
    }

    return savedData.getIslandForPlayer(playerId);
  }

  public static OneBlockIsland getIslandAtOneBlockPos(BlockPos oneBlockPos) {
    if (savedData == null) {
      return null;
    }

    return savedData.getIslandAtOneBlockPos(oneBlockPos);
  }

  /**
   * Both membership helpers treat a null island as "no", so callers can pass lookup results
   * without checking them.
   */
  public static boolean isOwner(OneBlockIsland island, UUID playerId) {
    return island != null && island.isOwner(playerId);
  }

  public static boolean isMember(OneBlockIsland island, UUID playerId) {
    return island != null && island.isMember(playerId);
  }

  /**
   * Returns false before loadProgress, which denies access while data is not yet loaded.
   */
  public static boolean canAccessIsland(OneBlockIsland island, UUID playerId) {
    return savedData != null && savedData.canAccessIsland(playerId, island);
  }

  public static boolean isTeamNameAvailable(String teamName) {
    return savedData != null && savedData.isTeamNameAvailable(teamName);
  }

  public static boolean isTeamNameValid(String teamName) {
    return savedData != null && savedData.isTeamNameValid(teamName);
  }

  public static boolean teamNameExists(String teamName) {
    return savedData != null && savedData.teamNameExists(teamName);
  }

  public static OneBlockIsland getTeamByName(String teamName) {
    if (savedData == null) {
      return null;
    }

    return savedData.getTeamByName(teamName);
  }

  public static List<OneBlockIsland> listTeamIslands() {
    if (savedData == null) {
      return List.of();
    }

    return savedData.listTeamIslands();
  }

  public static List<OneBlockTeamListing> getAvailableTeams() {
    if (savedData == null) {
      return List.of();
    }

    return savedData.getAvailableTeams();
  }

  public static List<OneBlockTeamListing> getJoinableTeams() {
    if (savedData == null) {
      return List.of();
    }

    return savedData.getJoinableTeams();
  }

  public static OneBlockIsland joinTeamByName(UUID playerId, String teamName) {
    if (savedData == null) {
      return null;
    }

    return savedData.joinTeamByName(playerId, teamName);
  }

  public static boolean createTeamInvite(UUID owner, UUID invitee) {
    return savedData != null && savedData.createTeamInvite(owner, invitee);
  }

  public static OneBlockIsland acceptTeamInvite(UUID invitee) {
    if (savedData == null) {
      return null;
    }

    return savedData.acceptTeamInvite(invitee);
  }

  public static boolean declineTeamInvite(UUID invitee) {
    return savedData != null && savedData.declineTeamInvite(invitee);
  }

  public static boolean leaveTeamIsland(UUID playerId) {
    return savedData != null && savedData.leaveTeamIsland(playerId);
  }

  public static boolean kickTeamMember(UUID owner, UUID member) {
    return savedData != null && savedData.kickTeamMember(owner, member);
  }

  public static boolean renameTeamIsland(UUID owner, String teamName) {
    return savedData != null && savedData.renameTeamIsland(owner, teamName);
  }

  public static OneBlockIsland transferTeamOwnership(UUID owner, UUID newOwner) {
    if (savedData == null) {
      return null;
    }

    return savedData.transferTeamOwnership(owner, newOwner);
  }

  public static OneBlockIsland disbandTeamIsland(UUID owner) {
    if (savedData == null) {
      return null;
    }

    return savedData.disbandTeamIsland(owner);
  }

  public static String consumeTeamRecoveryMessage(UUID playerId) {
    if (savedData == null) {
      return null;
    }

    return savedData.consumeTeamRecoveryMessage(playerId);
  }

  /**
   * Before loadProgress this returns the default position itself, so a new island placed that
   * early would reuse it.
   */
  public static BlockPos getNextFreeIslandPosition() {
    if (savedData == null) {
      return DEFAULT_ONE_BLOCK_POS;
    }

    return savedData.getNextFreeIslandPosition(DEFAULT_ONE_BLOCK_POS);
  }

  public static Collection<OneBlockIsland> getIslands() {
    if (savedData == null) {
      return List.of();
    }

    return savedData.getIslands();
  }

  /**
   * Refills the island's one block only when that position is air, so an existing block is never
   * replaced. The normal branch calls getNextBlock, which may consume a queued phase-start block.
   */
  public static void ensureIslandOneBlock(ServerLevel level, OneBlockIsland island) {
    if (island == null) {
      return;
    }

    BlockPos oneBlockPos = island.getOneBlockPos();

    if (level.getBlockState(oneBlockPos).isAir()) {
      // A non-empty active supply type makes the empty slot a supply crate instead of a normal
      // block. Block.UPDATE_ALL notifies neighbours and sends the change to clients.
      if (!activeSupplyType.isEmpty()) {
        level.setBlock(oneBlockPos, ModBlocks.SUPPLY_CRATE.get().defaultBlockState(), Block.UPDATE_ALL);
      } else {
        level.setBlock(oneBlockPos, getNextBlock().defaultBlockState(), Block.UPDATE_ALL);
      }
    }
  }

  /**
   * hasPlayerSpawnedInHub returns false before loading, so a player would be treated as new until
   * loadProgress runs.
   */
  public static boolean hasPlayerSpawnedInHub(UUID playerId) {
    return savedData != null && savedData.hasPlayerSpawnedInHub(playerId);
  }

  public static void markPlayerSpawnedInHub(UUID playerId) {
    if (savedData != null) {
      savedData.markPlayerSpawnedInHub(playerId);
    }
  }

  /**
   * Counts a break at the default island's position.
   */
  public static void onOneBlockBroken() {
    onOneBlockBrokenAt(DEFAULT_ONE_BLOCK_POS);
  }

  /**
   * After counting, the island's own counter is set to the global count, so every island shows the
   * same shared progress. A null island still counts, but nothing is written to an island.
   */
  public static void onOneBlockBroken(OneBlockIsland island) {
    BlockPos transitionPos =
        island != null ? island.getOneBlockPos() : DEFAULT_ONE_BLOCK_POS;
    onOneBlockBrokenAt(transitionPos);
    if (island != null) {
      island.setBrokenBlocks(brokenBlocks);
      saveProgress();
    }
  }

  /**
   * Saving before the threshold check keeps the count persisted even if the transition start
   * fails. Exact equality means a transition starts once per threshold: going from 99 to 100
   * starts the Nature transition, and 101 does not start it again.
   */
  private static void onOneBlockBrokenAt(BlockPos transitionPos) {
    brokenBlocks++;
    saveProgress();

    if (shouldStartPhaseTransition()) {
      startPhaseTransition(transitionPos);
    }
  }

  /**
   * Only updates the saved-data object and marks it dirty; the game writes it out on its next
   * save. Pending blocks are turned into registry id strings such as "minecraft:stone" so they can
   * be stored.
   */
  private static void saveProgress() {
    if (savedData == null) {
      return;
    }

    savedData.brokenBlocks = brokenBlocks;
    savedData.waterSupplySpawned = waterSupplySpawned;
    savedData.farmingSupplySpawned = farmingSupplySpawned;
    savedData.lavaSupplySpawned = lavaSupplySpawned;
    savedData.dripstoneSupplySpawned = dripstoneSupplySpawned;
    savedData.frozenSupplySpawned = frozenSupplySpawned;
    savedData.arboretumSupplySpawned = arboretumSupplySpawned;
    savedData.apiarySupplySpawned = apiarySupplySpawned;
    savedData.cocoaSupplySpawned = cocoaSupplySpawned;
    savedData.netherSupplySpawned = netherSupplySpawned;
    savedData.activeSupplyType = activeSupplyType;
    savedData.phaseTransitionActive = phaseTransitionActive;
    savedData.phaseTransitionTicks = phaseTransitionTicks;
    savedData.phaseTransitionOneBlockPos = phaseTransitionOneBlockPos;
    savedData.pendingPhaseStartBlocks =
        pendingPhaseStartBlocks.stream()
            .map(block -> BuiltInRegistries.BLOCK.getKey(block).toString())
            .toList();
    savedData.setDirty();
  }

  /**
   * Calls saveProgress and then asks the overworld data storage to write immediately. A null
   * server skips the disk write but still updates the in-memory saved data.
   */
  public static void saveProgressNow(MinecraftServer server) {
    saveProgress();

    if (server != null) {
      server.overworld().getDataStorage().save();
    }
  }

  public static int getBrokenBlocks() {
    return brokenBlocks;
  }

  /**
   * This and the next eight methods share a one-shot check-and-set pattern. They return true at
   * most once per flag, set activeSupplyType and save, and leave spawning the crate to the caller.
   * For example, at 75 breaks the first call returns true and sets "water", and every later call
   * returns false. A newer trigger overwrites a type that is still pending.
   */
  public static boolean shouldSpawnWaterSupply() {
    if (!waterSupplySpawned && brokenBlocks >= WATER_SUPPLY_BLOCKS) {
      waterSupplySpawned = true;
      activeSupplyType = "water";
      saveProgress();
      return true;
    }

    return false;
  }

  /**
   * Fires at 250 breaks, setting type "farming".
   */
  public static boolean shouldSpawnFarmingSupply() {
    if (!farmingSupplySpawned && brokenBlocks >= FARMING_SUPPLY_BLOCKS) {
      farmingSupplySpawned = true;
      activeSupplyType = "farming";
      saveProgress();
      return true;
    }

    return false;
  }

  /**
   * Fires at 1400 breaks, during Industry, setting type "lava".
   */
  public static boolean shouldSpawnLavaSupply() {
    if (!lavaSupplySpawned && brokenBlocks >= LAVA_SUPPLY_BLOCKS) {
      lavaSupplySpawned = true;
      activeSupplyType = "lava";
      saveProgress();
      return true;
    }

    return false;
  }

  /**
   * Fires at 1800 breaks, setting type "dripstone".
   */
  public static boolean shouldSpawnDripstoneSupply() {
    if (!dripstoneSupplySpawned && brokenBlocks >= DRIPSTONE_SUPPLY_BLOCKS) {
      dripstoneSupplySpawned = true;
      activeSupplyType = "dripstone";
      saveProgress();
      return true;
    }

    return false;
  }

  /**
   * Fires at 2600 breaks, early in Expansion, setting type "frozen".
   */
  public static boolean shouldSpawnFrozenSupply() {
    if (!frozenSupplySpawned && brokenBlocks >= FROZEN_SUPPLY_BLOCKS) {
      frozenSupplySpawned = true;
      activeSupplyType = "frozen";
      saveProgress();
      return true;
    }

    return false;
  }

  /**
   * Fires at 2800 breaks, setting type "arboretum".
   */
  public static boolean shouldSpawnArboretumSupply() {
    if (!arboretumSupplySpawned && brokenBlocks >= ARBORETUM_SUPPLY_BLOCKS) {
      arboretumSupplySpawned = true;
      activeSupplyType = "arboretum";
      saveProgress();
      return true;
    }

    return false;
  }

  /**
   * Fires at 3000 breaks, setting type "apiary".
   */
  public static boolean shouldSpawnApiarySupply() {
    if (!apiarySupplySpawned && brokenBlocks >= APIARY_SUPPLY_BLOCKS) {
      apiarySupplySpawned = true;
      activeSupplyType = "apiary";
      saveProgress();
      return true;
    }

    return false;
  }

  /**
   * Fires at 3200 breaks, setting type "cocoa".
   */
  public static boolean shouldSpawnCocoaSupply() {
    if (!cocoaSupplySpawned && brokenBlocks >= COCOA_SUPPLY_BLOCKS) {
      cocoaSupplySpawned = true;
      activeSupplyType = "cocoa";
      saveProgress();
      return true;
    }

    return false;
  }

  /**
   * Fires at 4200 breaks, just after the Nether phase begins, setting type "nether".
   */
  public static boolean shouldSpawnNetherSupply() {
    if (!netherSupplySpawned && brokenBlocks >= NETHER_SUPPLY_BLOCKS) {
      netherSupplySpawned = true;
      activeSupplyType = "nether";
      saveProgress();
      return true;
    }

    return false;
  }

  public static String getActiveSupplyType() {
    return activeSupplyType;
  }

  /**
   * Resets the type to empty and saves, so ensureIslandOneBlock goes back to placing normal
   * blocks.
   */
  public static void clearActiveSupplyType() {
    activeSupplyType = "";
    saveProgress();
  }

  public static boolean isPhaseTransitionActive() {
    return phaseTransitionActive;
  }

  public static void startPhaseTransition() {
    startPhaseTransition(DEFAULT_ONE_BLOCK_POS);
  }

  /**
   * Sets a 600-tick countdown, which is 30 seconds at Minecraft's 20 ticks per second. Calling
   * this while a transition is already running restarts the countdown and moves it to the new
   * position.
   */
  public static void startPhaseTransition(BlockPos oneBlockPos) {
    phaseTransitionActive = true;

    phaseTransitionTicks = 600;
    phaseTransitionOneBlockPos = oneBlockPos;

    saveProgress();

    OneBlockBorne.LOGGER.info(
        "Phase transition started at {}.", phaseTransitionOneBlockPos);
  }

  public static BlockPos getPhaseTransitionOneBlockPos() {
    return phaseTransitionOneBlockPos;
  }

  /**
   * Meant to be called once per server tick. It returns true only on the tick the countdown ends.
   * The opening blocks are chosen from the phase that matches the count at that moment.
   */
  public static boolean tickPhaseTransition() {
    if (!phaseTransitionActive) {
      return false;
    }

    phaseTransitionTicks--;

    if (phaseTransitionTicks <= 0) {
      phaseTransitionActive = false;
      phaseTransitionTicks = 0;
      queuePhaseStartBlocks(getCurrentPhaseName());
      saveProgress();

      OneBlockBorne.LOGGER.info("Phase transition finished.");
      return true;
    }

    // The periodic save keeps the saved copy within 20 ticks of the live countdown; for example,
    // it saves at 580, 560 and so on.
    if (phaseTransitionTicks % PHASE_TRANSITION_SAVE_INTERVAL_TICKS == 0) {
      saveProgress();
    }

    return false;
  }

  public static int getPhaseTransitionTicks() {
    return phaseTransitionTicks;
  }

  public static int getPhaseTransitionSecondsRemaining() {
    // Integer ceiling division by 20: 600 ticks gives 30 seconds, 21 gives 2, 1 gives 1 and 0
    // gives 0.
    return (phaseTransitionTicks + 19) / 20;
  }

  /**
   * These strings double as the case labels in queuePhaseStartBlocks, so renaming one here
   * requires the same change there.
   */
  public static String getCurrentPhaseName() {
    if (brokenBlocks < NATURE_PHASE_START) {
      return "Tutorial";
    }

    if (brokenBlocks < MINING_PHASE_START) {
      return "Nature";
    }

    if (brokenBlocks < INDUSTRY_PHASE_START) {
      return "Mining";
    }

    if (brokenBlocks < EXPANSION_PHASE_START) {
      return "Industry";
    }

    if (brokenBlocks < NETHER_PHASE_START) {
      return "Expansion";
    }

    if (brokenBlocks < END_PHASE_START) {
      return "Nether";
    }

    if (brokenBlocks < ENDGAME_PHASE_START) {
      return "End";
    }

    return "Endgame";
  }

  /**
   * Serves queued phase-start blocks first, saving after each removal so the shorter queue
   * persists. Otherwise it draws from the current phase's list blended with earlier phases. For
   * example, at 500 breaks the blend is 80% Mining, 15% Nature and 5% Tutorial.
   */
  public static Block getNextBlock() {
    if (!pendingPhaseStartBlocks.isEmpty()) {
      Block block = pendingPhaseStartBlocks.removeFirst();
      saveProgress();
      return block;
    }

    if (brokenBlocks < NATURE_PHASE_START) {
      return randomFrom(TUTORIAL_BLOCKS);
    }

    if (brokenBlocks < MINING_PHASE_START) {
      return random80_20(NATURE_BLOCKS, TUTORIAL_BLOCKS);
    }

    if (brokenBlocks < INDUSTRY_PHASE_START) {
      return random80_15_5(MINING_BLOCKS, NATURE_BLOCKS, TUTORIAL_BLOCKS);
    }

    if (brokenBlocks < EXPANSION_PHASE_START) {
      return random80_15_5(INDUSTRY_BLOCKS, MINING_BLOCKS, NATURE_BLOCKS);
    }

    if (brokenBlocks < NETHER_PHASE_START) {
      return random80_15_5(EXPANSION_BLOCKS, INDUSTRY_BLOCKS, MINING_BLOCKS);
    }

    if (brokenBlocks < END_PHASE_START) {
      return random80_15_5(NETHER_BLOCKS, EXPANSION_BLOCKS, INDUSTRY_BLOCKS);
    }

    if (brokenBlocks < ENDGAME_PHASE_START) {
      return random80_15_5(END_BLOCKS, NETHER_BLOCKS, EXPANSION_BLOCKS);
    }

    return randomEndgameBlock();
  }

  /**
   * Clearing first makes a new transition replace any blocks left in the queue instead of adding
   * to them. "Tutorial" falls to the default case and queues nothing.
   */
  private static void queuePhaseStartBlocks(String phaseName) {
    pendingPhaseStartBlocks.clear();

    switch (phaseName) {
      case "Nature" -> pendingPhaseStartBlocks.addAll(
          List.of(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.OAK_LOG));

      case "Mining" -> pendingPhaseStartBlocks.addAll(
          List.of(Blocks.STONE, Blocks.COAL_ORE, Blocks.IRON_ORE));

      case "Industry" -> pendingPhaseStartBlocks.addAll(
          List.of(Blocks.ANDESITE, Blocks.COPPER_ORE, Blocks.REDSTONE_ORE));

      case "Expansion" -> pendingPhaseStartBlocks.addAll(
          List.of(Blocks.SPRUCE_LOG, Blocks.JUNGLE_LOG, Blocks.BRICKS));

      case "Nether" -> pendingPhaseStartBlocks.addAll(
          List.of(Blocks.NETHERRACK, Blocks.SOUL_SAND, Blocks.NETHER_QUARTZ_ORE));

      case "End" -> pendingPhaseStartBlocks.addAll(
          List.of(Blocks.END_STONE, Blocks.END_STONE_BRICKS, Blocks.PURPUR_BLOCK));

      case "Endgame" -> pendingPhaseStartBlocks.addAll(
          List.of(Blocks.OBSIDIAN, Blocks.PRISMARINE, Blocks.DEEPSLATE_DIAMOND_ORE));

      default -> {
      }
    }
  }

  /**
   * Only exact counts match, so a count that skips past a threshold without landing on it starts
   * no transition.
   */
  private static boolean shouldStartPhaseTransition() {
    return brokenBlocks == NATURE_PHASE_START
        || brokenBlocks == MINING_PHASE_START
        || brokenBlocks == INDUSTRY_PHASE_START
        || brokenBlocks == EXPANSION_PHASE_START
        || brokenBlocks == NETHER_PHASE_START
        || brokenBlocks == END_PHASE_START
        || brokenBlocks == ENDGAME_PHASE_START;
  }

  /**
   * A uniform pick that ignores BLOCK_WEIGHTS; it is used for mob lists. An empty list would make
   * nextInt(0) throw.
   */
  private static <T> T randomEntryFrom(List<T> entries) {
    return entries.get(RANDOM.nextInt(entries.size()));
  }

  /**
   * Weighted pick: it sums the weights, rolls in [0, total) and subtracts weights in list order
   * until the roll goes negative. With the tutorial total of 420, a roll of 100 becomes 20 after
   * grass (80) and then -110 after dirt (130), so DIRT is returned. Because the roll is always
   * below the total, positive weights make the loop return before the final line.
   */
  private static Block randomFrom(List<Block> blocks) {
    int totalWeight = 0;

    for (Block block : blocks) {
      totalWeight += getBlockWeight(block);
    }

    int roll = RANDOM.nextInt(totalWeight);

    for (Block block : blocks) {
      roll -= getBlockWeight(block);

      if (roll < 0) {
        return block;
      }
    }

    return blocks.getLast();
  }

  /**
   * 80% fase corrente
   * 20% fase precedente
   */
  private static Block random80_20(List<Block> primary, List<Block> secondary) {
    // Rolls 0 to 79 pick from the primary list; 80 to 99 pick from the secondary.
    return RANDOM.nextInt(100) < 80 ? randomFrom(primary) : randomFrom(secondary);
  }

  /**
   * Same 80/20 split as random80_20, but each list is picked uniformly; it serves the mob lists.
   */
  private static <T> T randomEntry80_20(List<T> primary, List<T> secondary) {
    return RANDOM.nextInt(100) < 80 ? randomEntryFrom(primary) : randomEntryFrom(secondary);
  }

  /**
   * 80% fase corrente
   * 15% fase precedente
   * 5% due fasi precedenti
   */
  private static <T> T randomEntry80_15_5(List<T> primary, List<T> secondary, List<T> tertiary) {
    // Bands: rolls 0 to 79 give primary, 80 to 94 give secondary, and 95 to 99 give tertiary.
    int roll = RANDOM.nextInt(100);

    if (roll < 80) {
      return randomEntryFrom(primary);
    }

    if (roll < 95) {
      return randomEntryFrom(secondary);
    }

    return randomEntryFrom(tertiary);
  }

  private static Block random80_15_5(List<Block> primary, List<Block> secondary, List<Block> tertiary) {
    // Same 80/15/5 bands as randomEntry80_15_5, but each list is then picked by block weight.
    int roll = RANDOM.nextInt(100);

    if (roll < 80) {
      return randomFrom(primary);
    }

    if (roll < 95) {
      return randomFrom(secondary);
    }

    return randomFrom(tertiary);
  }

  /**
   * Mixes every phase list with fixed odds: Tutorial 20%, Nature 15%, Mining 20%, Industry 15%,
   * Expansion 12%, Nether 12%, End 4% and Endgame 2%. These follow from the cut points 20, 35, 55,
   * 70, 82, 94 and 98.
   */
  private static Block randomEndgameBlock() {
    int roll = RANDOM.nextInt(100);

    if (roll < 20) {
      return randomFrom(TUTORIAL_BLOCKS);
    }

    if (roll < 35) {
      return randomFrom(NATURE_BLOCKS);
    }

    if (roll < 55) {
      return randomFrom(MINING_BLOCKS);
    }

    if (roll < 70) {
      return randomFrom(INDUSTRY_BLOCKS);
    }

    if (roll < 82) {
      return randomFrom(EXPANSION_BLOCKS);
    }

    if (roll < 94) {
      return randomFrom(NETHER_BLOCKS);
    }

    if (roll < 98) {
      return randomFrom(END_BLOCKS);
    }

    return randomFrom(ENDGAME_BLOCKS);
  }

  /**
   * No mobs appear before the Nature phase. After that, each call has a 2% chance to spawn one mob
   * directly above the one block with the EVENT spawn type; the spawn call's result is not
   * checked.
   */
  public static void trySpawnMob(ServerLevel level, BlockPos oneBlockPos) {
    if (brokenBlocks < NATURE_PHASE_START) {
      return;
    }

    if (RANDOM.nextInt(100) >= MOB_SPAWN_CHANCE_PERCENT) {
      return;
    }

    EntityType<?> mobType = getRandomMobForCurrentPhase();

    mobType.spawn(
        level,
        oneBlockPos.above(),
        MobSpawnType.EVENT);
  }

  /**
   * Checks run from the highest threshold down, so the first match decides the mix. End and later:
   * 80% End, 15% Nether, 5% mining mobs. Nether: 80% Nether, 15% mining, 5% nature. Industry and
   * Expansion: 80% nature and 20% mining. Below Industry, only weighted nature mobs.
   */
  private static EntityType<?> getRandomMobForCurrentPhase() {
    if (brokenBlocks >= END_PHASE_START) {
      return randomEntry80_15_5(END_MOBS, NETHER_MOBS, MINING_MOBS);
    }

    if (brokenBlocks >= NETHER_PHASE_START) {
      return randomEntry80_15_5(NETHER_MOBS, MINING_MOBS, NATURE_MOBS);
    }

    // Dalla fase Industry in poi compare qualche mob ostile,
    // ma la maggior parte resta pacifica.
    if (brokenBlocks >= MINING_MOBS_START) {
      return randomEntry80_20(NATURE_MOBS, MINING_MOBS);
    }

    return getRandomNatureMob();
  }

  /**
   * Weighted passive pick: chicken 40%, sheep 25%, pig 20%, cow 14% and villager only on roll 99,
   * which is 1%.
   */
  private static EntityType<?> getRandomNatureMob() {
    int roll = RANDOM.nextInt(100);

    if (roll < 40) {
      return EntityType.CHICKEN;
    }

    if (roll < 65) {
      return EntityType.SHEEP;
    }

    if (roll < 85) {
      return EntityType.PIG;
    }

    if (roll < 99) {
      return EntityType.COW;
    }

    return EntityType.VILLAGER;
  }
}

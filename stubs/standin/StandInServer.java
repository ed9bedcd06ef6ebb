// Stand-in of the host, not Minecraft or NeoForge: a dedicated server that loads the mod as NeoForge
// does (META-INF/neoforge.mods.toml, the @Mod class for a dedicated server, every @EventBusSubscriber
// class, registration and the lifecycle events), then takes console lines for the server and its
// players. The world folder is the first argument or -Dworld, run/world by default.
package standin;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInServer {
    private static final Dist DIST = Dist.DEDICATED_SERVER;

    private final MinecraftServer server;
    private final Path world;
    private final Map<String, ServerPlayer> knownPlayers = new HashMap<>();

    private StandInServer(MinecraftServer server, Path world) {
        this.server = server;
        this.world = world;
    }

    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : System.getProperty("world", "run/world"));
        StandInServer host = start(world, System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && host.execute(line)) {
            // Each line has been handled.
        }
        host.stop();
    }

    public static StandInServer start(Path world, PrintStream out) throws IOException, ReflectiveOperationException {
        ((EventBus) NeoForge.EVENT_BUS).clear();
        // Vanilla registries are filled before any mod is loaded.
        List.of(Blocks.AIR, Items.NAME_TAG, EntityType.PIG);
        IEventBus modBus = new EventBus();
        loadMods(modBus);
        // Only the block and item registries get a RegisterEvent here; NeoForge fires one for
        // every registry, so entries a mod defers for any other registry stay unbound.
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        // Of the mod-bus lifecycle events only common setup is posted; NeoForge also fires the
        // dedicated-server setup and load-complete events.
        modBus.post(new FMLCommonSetupEvent());

        MinecraftServer server = new MinecraftServer(world, out);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        out.println("Done. World: " + world.toAbsolutePath() + ". Type stop to save and end.");
        return new StandInServer(server, world);
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Only the save is done; no server stopping or stopped events are posted, as NeoForge does
     * when a server shuts down.
     */
    public void stop() {
        server.saveEverything();
        server.print("Saved the world to " + world.toAbsolutePath() + ".");
    }

    /** Handles one console line; false once the line was stop. */
    public boolean execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "stop" -> {
                    return false;
                }
                case "join" -> join(words[1]);
                case "leave" -> leave(words[1]);
                case "op" -> {
                    player(words[1]).setPermissionLevel(4);
                    server.print("Made " + words[1] + " a server operator");
                }
                case "tick" -> {
                    int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < ticks; i++) {
                        server.tickServer();
                    }
                }
                case "spawn" -> spawn(words);
                case "drop" -> {
                    ServerLevel level = server.overworld();
                    ItemStack stack = new ItemStack(lookup(BuiltInRegistries.ITEM, words[1]));
                    level.addFreshEntity(new ItemEntity(level, number(words[2]), number(words[3]), number(words[4]), stack));
                }
                case "block" -> showBlock(pos(words, 1));
                case "entities" -> server.overworld().getAllEntities().stream()
                        .filter(entity -> !(entity instanceof ServerPlayer))
                        .forEach(entity -> server.print("[world] " + entity));
                default -> {
                    if (words[0].startsWith("/")) {
                        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
                    } else {
                        playerLine(player(words[0]), words, line.trim().substring(words[0].length()).trim());
                    }
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
            server.print("Could not read \"" + line + "\": " + exception.getMessage());
        }
        return true;
    }

    private void playerLine(ServerPlayer player, String[] words, String rest) {
        ServerLevel level = player.serverLevel();
        if (rest.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), rest);
            return;
        }
        switch (words[1]) {
            case "break" -> breakBlock(player, pos(words, 2));
            case "place" -> {
                BlockPos pos = pos(words, 2);
                BlockState state = lookup(BuiltInRegistries.BLOCK, words[5]).defaultBlockState();
                // No item is taken from the player and no placement rules are checked; the block
                // is set directly unless the event is cancelled.
                if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)).isCanceled()) {
                    server.print("[world] placing " + state + " at " + text(pos) + " was cancelled");
                } else {
                    level.setBlock(pos, state, Block.UPDATE_ALL);
                }
            }
            case "use" -> {
                // Only the event is posted: whether or not it is cancelled, neither the block nor
                // the held item is used, unlike the game.
                PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos(words, 2)));
                server.print("[world] using " + text(event.getPos()) + (event.isCanceled() ? " was cancelled: " + event.getCancellationResult() : " went ahead"));
            }
            case "tp" -> player.teleportTo(level, number(words[2]), number(words[3]), number(words[4]), player.getYRot(), player.getXRot());
            case "hold" -> {
                ItemStack held = new ItemStack(lookup(BuiltInRegistries.ITEM, words[2]));
                held.setDamageValue(words.length > 3 ? Integer.parseInt(words[3]) : 0);
                player.setMainHandItem(held);
            }
            case "mode" -> player.setGameMode(GameType.valueOf(words[2].toUpperCase(Locale.ROOT)));
            case "bed" -> {
                BlockPos pos = pos(words, 2);
                level.setBlock(pos, Blocks.RED_BED.defaultBlockState(), Block.UPDATE_ALL);
                player.setRespawnPosition(level.dimension(), pos, 0.0F, false, true);
            }
            case "die" -> respawn(player);
            case "travel" -> travel(player, words[2]);
            case "click" -> {
                if (player.containerMenu == null) {
                    server.print("[" + player.getGameProfile().getName() + "] has no menu open");
                    return;
                }
                player.containerMenu.clicked(Integer.parseInt(words[2]), 0, ClickType.PICKUP, player);
                if (player.containerMenu != null) {
                    player.containerMenu.broadcastChanges();
                }
            }
            case "type" -> {
                if (!(player.containerMenu instanceof AnvilMenu anvil)) {
                    server.print("[" + player.getGameProfile().getName() + "] has no anvil open");
                    return;
                }
                anvil.setItemName(rest.substring("type".length()).trim());
                player.showMenu();
            }
            case "status" -> {
                ItemStack held = player.getMainHandItem();
                server.print(String.format(Locale.ROOT, "[%s] at %.2f %.2f %.2f in %s, health %.1f, %s, holding %s%s",
                        player.getGameProfile().getName(), player.getX(), player.getY(), player.getZ(), level.dimension(),
                        player.getHealth(), player.getGameMode().name().toLowerCase(Locale.ROOT),
                        held.isEmpty() ? "nothing" : held,
                        held.isDamageableItem() ? " (wear " + held.getDamageValue() + "/" + held.getMaxDamage() + ")" : ""));
            }
            default -> throw new IllegalArgumentException("unknown player action " + words[1]);
        }
    }

    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            server.print(name + " is already online");
            return;
        }
        // One ServerPlayer is kept per lower-cased name and placed again on each join, where the
        // game makes a new player object on each login and loads its saved data.
        ServerPlayer player = knownPlayers.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            ServerLevel level = server.overworld();
            ServerPlayer created = new ServerPlayer(server, level, new GameProfile(id, name));
            BlockPos spawn = level.getSharedSpawnPos();
            created.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
            return created;
        });
        server.print(name + " joined the game");
        server.getPlayerList().placeNewPlayer(player);
    }

    private void leave(String name) {
        server.getPlayerList().remove(player(name));
        server.print(name + " left the game");
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }
        return player;
    }

    /** As vanilla: the block goes, a tool wears, and the right tool (or none needed) gives the drops. */
    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F && !player.isCreative()) {
            server.print("[world] " + state + " at " + text(pos) + " cannot be broken");
            return;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            server.print("[world] breaking " + state + " at " + text(pos) + " was cancelled");
            return;
        }
        // Unlike the game, the block's own playerWillDestroy and playerDestroy are not called, so
        // what they do (hunger, statistics, block-specific handling) is skipped, and drops appear
        // at the block's centre rather than scattered.
        ItemStack tool = player.getMainHandItem();
        List<ItemStack> drops = player.isCreative() || !player.hasCorrectToolForDrops(state)
                ? List.of()
                : Block.getDrops(state, level, pos, level.getBlockEntity(pos), player, tool.copy());
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (!player.isCreative()) {
            tool.mineBlock(level, state, pos, player);
        }
        for (ItemStack drop : drops) {
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, drop));
        }
    }

    private void respawn(ServerPlayer player) {
        DimensionTransition transition = player.findRespawnPositionAndUseSpawnBlock(false, DimensionTransition.DO_NOTHING);
        player.closeContainer();
        if (transition.missingRespawnBlock()) {
            player.displayClientMessage(Component.literal(
                    "You have no home bed or charged respawn anchor, or it was obstructed"), false);
        }
        // The same player object is healed and moved, where the game builds a new ServerPlayer
        // through the player list on respawn; no death is run here, so nothing is dropped.
        player.setHealth(player.getMaxHealth());
        player.resetFallDistance();
        player.teleportTo(transition.newLevel(), transition.pos().x, transition.pos().y, transition.pos().z, player.getYRot(), player.getXRot());
        transition.postDimensionTransition().onTransition(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    private void travel(ServerPlayer player, String dimension) {
        ResourceKey<Level> target = dimension.equals("end") ? Level.END : Level.OVERWORLD;
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player, target)).isCanceled()) {
            server.print("[world] travel of " + player.getGameProfile().getName() + " to " + target + " was cancelled");
            return;
        }
        ServerLevel level = server.getLevel(target);
        // No obsidian platform is built on arrival in the End, as the game does when an End portal
        // sends an entity there.
        BlockPos arrival = target == Level.END ? new BlockPos(100, 49, 0) : level.getSharedSpawnPos();
        player.teleportTo(level, arrival.getX() + 0.5D, arrival.getY(), arrival.getZ() + 0.5D, player.getYRot(), player.getXRot());
    }

    private void spawn(String[] words) {
        ServerLevel level = server.overworld();
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, words[1]);
        Entity entity = type.create(level);
        if (entity == null) {
            throw new IllegalArgumentException(words[1] + " cannot be spawned");
        }
        entity.moveTo(number(words[2]), number(words[3]), number(words[4]), 0.0F, 0.0F);
        level.addFreshEntity(entity);
    }

    private void showBlock(BlockPos pos) {
        ServerLevel level = server.overworld();
        String text = "[world] " + text(pos) + ": " + level.getBlockState(pos);
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            SignText front = sign.getFrontText();
            text += " reading " + String.join(" / ", Stream.of(0, 1, 2, 3).map(line -> front.getMessage(line, false).getString()).toList());
        }
        server.print(text);
    }

    private static <T> T lookup(Registry<T> registry, String name) {
        ResourceLocation id = ResourceLocation.parse(name);
        if (!registry.containsKey(id)) {
            throw new IllegalArgumentException("unknown id " + name);
        }
        return registry.get(id);
    }

    private static BlockPos pos(String[] words, int first) {
        return new BlockPos(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }

    private static String text(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /**
     * NeoForge reads the mod ids from [[mods]] in META-INF/neoforge.mods.toml, constructs each mod's
     * @Mod class for this side, and registers the mod's @EventBusSubscriber classes for this side.
     */
    private static void loadMods(IEventBus modBus) throws IOException, ReflectiveOperationException {
        URL toml = StandInServer.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        }
        List<String> modIds = new ArrayList<>();
        String table = "";
        try (InputStream input = toml.openStream()) {
            for (String line : new String(input.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("[")) {
                    table = trimmed;
                } else if (table.equals("[[mods]]") && trimmed.matches("modId\\s*=\\s*\"[^\"]+\".*")) {
                    // Only a modId written as a double-quoted string on one line inside a [[mods]]
                    // table is read, where NeoForge parses the file as full TOML, so a
                    // single-quoted id is missed here.
                    modIds.add(trimmed.replaceFirst("modId\\s*=\\s*\"([^\"]+)\".*", "$1"));
                }
            }
        }
        List<Class<?>> classes = modClasses(toml);
        for (String modId : modIds) {
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(DIST)) {
                    construct(type, modBus, new ModContainer());
                }
            }
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(DIST)) {
                    NeoForge.EVENT_BUS.register(type);
                }
            }
        }
    }

    /** Every class beside the mod's metadata, loaded without running its static setup. */
    private static List<Class<?>> modClasses(URL toml) throws IOException, ClassNotFoundException {
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException exception) {
            throw new IOException(exception);
        }
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(root::relativize).map(Path::toString)
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace(root.getFileSystem().getSeparator(), "."))
                    .sorted()
                    .toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name, false, StandInServer.class.getClassLoader()));
        }
        return classes;
    }

    /** Constructor arguments are given by type, as NeoForge does: the mod bus, the container, the side. */
    private static void construct(Class<?> type, IEventBus modBus, ModContainer container) throws ReflectiveOperationException {
        // Unlike NeoForge, which requires exactly one public constructor and rejects parameter
        // types it cannot supply, this takes the first public constructor and passes null for any
        // other parameter.
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                .map(parameter -> parameter == IEventBus.class ? modBus
                        : parameter == ModContainer.class ? container
                        : parameter == Dist.class ? DIST
                        : null)
                .toArray();
        constructor.newInstance(arguments);
    }
}

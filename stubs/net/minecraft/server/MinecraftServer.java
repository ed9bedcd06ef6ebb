// Stand-in of the host (Minecraft 1.21.1), not the real game: the overworld and the End, the players,
// the commands and the ticks. It is also the console's command source; everything players and the
// console are told is printed.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final PrintStream out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();

    public MinecraftServer(Path worldFolder, PrintStream out) {
        this.out = out;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder));
        levels.put(Level.END, new ServerLevel(this, Level.END, worldFolder.resolve("DIM1")));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    /** The console: every permission, at the overworld spawn. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(this, Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()), overworld, 4, null);
    }

    /** One game tick: game time advances, then ServerTickEvent.Post fires. */
    public void tickServer() {
        levels.values().forEach(ServerLevel::tickTime);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveEverything() {
        levels.values().forEach(ServerLevel::save);
    }

    public void print(String line) {
        out.println(line);
    }

    /** Prints what a player or the console is told; a red message is a command failure. */
    public void tell(String who, Component message) {
        print("[" + who + "] " + (message.hasStyle(ChatFormatting.RED) ? "failure: " : "") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        tell("console", message);
    }
}

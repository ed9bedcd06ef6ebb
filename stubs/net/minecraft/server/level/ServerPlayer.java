// Stand-in of the host (Minecraft 1.21.1), not the real game: a player connected to the server, with
// an op level and a respawn point.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    private int permissionLevel;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removePlayer(this);
            setLevel(level);
            level.addNewPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
        tell(String.format(Locale.ROOT, "now at %.2f %.2f %.2f in %s", x, y, z, level.dimension()));
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), permissionLevel, this);
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    /**
     * The stub ignores angle, forced and sendMessage; the game stores angle and forced, can send a
     * chat message, and on a null position resets the dimension to the overworld.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
    }

    /**
     * On the bed when the respawn point still holds one; otherwise the world spawn, reporting a
     * missing respawn block when a point was set.
     */
    public DimensionTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory,
                                                                  DimensionTransition.PostDimensionTransition postTransition) {
        ServerLevel level = server.getLevel(respawnDimension);
        // Only a red bed counts in this stub; the game accepts a bed of any colour or a charged
        // respawn anchor.
        if (respawnPosition != null && level != null && level.getBlockState(respawnPosition).is(Blocks.RED_BED)) {
            return new DimensionTransition(level, Vec3.atBottomCenterOf(respawnPosition.above()), false, postTransition);
        }
        ServerLevel overworld = server.overworld();
        return new DimensionTransition(overworld, Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()),
                respawnPosition != null, postTransition);
    }
}

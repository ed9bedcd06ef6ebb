// Stand-in of the host (Minecraft 1.21.1), not the real game: a player, with health, game mode, the
// item in the main hand and the open menu. What the player is told reaches the server console.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends Entity {
    private static final float MAX_HEALTH = 20.0F;

    private final GameProfile gameProfile;
    private final Inventory inventory;
    private float health = MAX_HEALTH;
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;
    private Component containerTitle;
    /** Null while no menu is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.inventory = new Inventory();
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return MAX_HEALTH;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(MAX_HEALTH, health));
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHandItem = stack;
    }

    /** Blocks that need no tool always drop; the others only for the right tool. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    public GameType getGameMode() {
        return gameMode;
    }

    public boolean setGameMode(GameType gameMode) {
        boolean changed = this.gameMode != gameMode;
        this.gameMode = gameMode;
        return changed;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** Closes any open menu, then builds the new one through the provider. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter++;
        containerMenu = provider.createMenu(containerCounter, inventory, this);
        containerTitle = provider.getDisplayName();
        containerMenu.broadcastChanges();
        showMenu();
        return OptionalInt.of(containerCounter);
    }

    /** Prints the open menu's title and its named slots, as the player's screen shows them. */
    public void showMenu() {
        tell("menu \"" + containerTitle.getString() + "\": " + containerMenu.describe());
    }

    public void closeContainer() {
        if (containerMenu == null) {
            return;
        }
        AbstractContainerMenu menu = containerMenu;
        containerMenu = null;
        menu.removed(this);
        tell("menu closed");
    }

    public void sendSystemMessage(Component message) {
        getServer().tell(gameProfile.getName(), message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        tell((actionBar ? "action bar: " : "") + message.getString());
    }

    protected void tell(String text) {
        getServer().print("[" + gameProfile.getName() + "] " + text);
    }
}

// Stand-in of the host (Minecraft 1.21.1), not the real game: the tooltip lines of an item stack.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
}

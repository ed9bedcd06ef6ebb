// Stand-in of the host (Minecraft 1.21.1), not the real game: who a command's replies go to.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}

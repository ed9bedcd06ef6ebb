// Stand-in of the host (Minecraft 1.21.1), not the real game: registry access handed to saved data.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}

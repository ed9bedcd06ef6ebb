// Stand-in of NeoForge, not the real loader: the loaded mod, handed to its constructor.
package net.neoforged.fml;

public class ModContainer {
}

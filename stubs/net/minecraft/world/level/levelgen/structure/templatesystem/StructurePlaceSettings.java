// Stand-in of the host (Minecraft 1.21.1), not the real game: how a template is placed. The stand-in
// places without rotation or mirroring, and its templates hold no entities to ignore.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        return this;
    }
}

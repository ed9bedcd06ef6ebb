// Stand-in of the host (Minecraft 1.21.1), not the real game: finds structure templates at
// data/NAMESPACE/structure/PATH.nbt on the classpath, as the game does in data packs.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> structures = new HashMap<>();

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return structures.computeIfAbsent(id, StructureTemplateManager::loadFromResource);
    }

    private static Optional<StructureTemplate> loadFromResource(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream input = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (input == null) {
                return Optional.empty();
            }
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.readCompressed(input));
            return Optional.of(template);
        } catch (IOException exception) {
            // A read error throws here, where the game logs it and returns an empty result;
            // computeIfAbsent caches nothing then, so the next get tries again.
            throw new UncheckedIOException("Could not read structure " + path, exception);
        }
    }
}

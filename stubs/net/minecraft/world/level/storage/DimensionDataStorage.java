// Stand-in of the host (Minecraft 1.21.1), not the real game: saved data kept as WORLD/data/NAME.dat,
// gzip NBT of the form {data: {...}, DataVersion: 3955}.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final int DATA_VERSION = 3955;

    private final Path dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** Loads the file when there is one, else builds new data. */
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) {
            return (T) cached;
        }
        Path file = dataFolder.resolve(name + ".dat");
        T data;
        if (Files.exists(file)) {
            try (InputStream input = Files.newInputStream(file)) {
                // Registries are passed as null and no data fixing is done, unlike the game.
                data = factory.deserializer().apply(NbtIo.readCompressed(input).getCompound("data"), null);
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not load saved data " + file, exception);
            }
        } else {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            CompoundTag tag = new CompoundTag();
            tag.put("data", data.save(new CompoundTag(), null));
            tag.putInt("DataVersion", DATA_VERSION);
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(tag, dataFolder.resolve(name + ".dat"));
            } catch (IOException exception) {
                // A failed write throws here, while the game logs it and goes on.
                throw new UncheckedIOException("Could not save data " + name, exception);
            }
            data.setDirty(false);
        });
    }
}

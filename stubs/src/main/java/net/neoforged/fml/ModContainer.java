// Stand-in for FML's ModContainer (net.neoforged.fml): a loaded mod's id, configs and extension points.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    /** Stand-in setting: the run folder; config files go to its config/ subfolder. */
    public static Path runFolder = Path.of("run");

    private final String modId;
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        new ModConfig(type, spec, this);
    }

    /** Stores an extension, e.g. the IConfigScreenFactory (net.neoforged.neoforge.client.gui) a mod registers. */
    public <T> void registerExtensionPoint(Class<T> type, T extension) {
        extensions.put(type, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> type) {
        return Optional.ofNullable(type.cast(extensions.get(type)));
    }
}

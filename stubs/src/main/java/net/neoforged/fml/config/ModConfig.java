// Stand-in for FML's ModConfig (net.neoforged.fml.config): one registered config file of a mod.
package net.neoforged.fml.config;

import java.nio.file.Path;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type { CLIENT, SERVER }

    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.fileName = container.getModId() + "-" + type.name().toLowerCase() + ".toml";
        ModConfigs.add(container.getModId(), this);
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    /** Under the current run folder's config/. */
    public Path getFullPath() { return ModContainer.runFolder.resolve("config").resolve(fileName); }

    public IConfigSpec.ILoadedConfig getLoadedConfig() {
        return spec instanceof ModConfigSpec s ? s.loadedConfig() : null;
    }

    /** Stand-in helper for the launcher: loads (creating or correcting) the file into the spec. */
    public void load() {
        if (spec instanceof ModConfigSpec s) s.load(getFullPath());
    }
}

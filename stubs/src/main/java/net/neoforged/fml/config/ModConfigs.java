// Stand-in for FML's ModConfigs (net.neoforged.fml.config): the configs each mod registered.
package net.neoforged.fml.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ModConfigs {
    private static final Map<String, List<ModConfig>> BY_MOD = new HashMap<>();

    private ModConfigs() {}

    public static synchronized List<ModConfig> getModConfigs(String modId) {
        return List.copyOf(BY_MOD.getOrDefault(modId, List.of()));
    }

    static synchronized void add(String modId, ModConfig config) {
        BY_MOD.computeIfAbsent(modId, k -> new ArrayList<>()).add(config);
    }
}

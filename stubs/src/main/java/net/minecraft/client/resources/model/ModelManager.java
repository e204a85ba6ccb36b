// Stand-in for Minecraft's ModelManager (net.minecraft.client.resources.model): one handle per model location.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    private final BakedModel missing = new BakedModel() {};
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) { return models.getOrDefault(location, missing); }
    /** Stand-in helper for the launcher: a model registered as additional becomes known. */
    public void registerAdditional(ModelResourceLocation location) { models.putIfAbsent(location, new BakedModel() {}); }
}

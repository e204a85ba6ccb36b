// Stand-in for Minecraft's ModelManager (net.minecraft.client.resources.model): one handle per model location, read from its JSON.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.LoggerFactory;

public class ModelManager {
    private final BakedModel missing = new BakedModel() {};
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) { return models.getOrDefault(location, missing); }
    /** Stand-in helper for the launcher: a model registered as additional is read from its JSON; a missing one stays the missing model. */
    public void registerAdditional(ModelResourceLocation location) {
        ResourceLocation id = location.id();
        if (ModelManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json") == null)
            LoggerFactory.getLogger(ModelManager.class).warn("Unable to load model: '{}': file not found", location);
        else models.putIfAbsent(location, new BakedModel() {});
    }
}

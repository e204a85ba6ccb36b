// Stand-in for Minecraft's LayeredDraw (net.minecraft.client.gui): HUD layers drawn in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) { layers.add(layer); return this; }
    public LayeredDraw add(LayeredDraw draw, BooleanSupplier condition) {
        return add((g, d) -> { if (condition.getAsBoolean()) draw.render(g, d); });
    }
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        for (Layer l : layers) {
            graphics.pose().pushPose();
            l.render(graphics, delta);
            // Minecraft's LayeredDraw also moves 200 along z after each layer; this stub does not.
            graphics.pose().popPose();
        }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker delta);
    }
}

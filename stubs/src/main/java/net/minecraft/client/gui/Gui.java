// Stand-in for Minecraft's Gui (net.minecraft.client.gui): the HUD, here the list of registered layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

public class Gui {
    public final LayeredDraw layers = new LayeredDraw();
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public void render(GuiGraphics graphics, DeltaTracker delta) {
        if (!minecraft.options.hideGui) layers.render(graphics, delta);
    }
}

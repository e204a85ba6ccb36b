// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screens): widgets, focus, mouse and key input, drawn over the HUD.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        focused = null;
        init();
    }
    protected void init() {}
    public void resize(Minecraft minecraft, int width, int height) { init(minecraft, width, height); }
    public void tick() {}
    public void removed() {}
    public void added() {}
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }
    public void onClose() { minecraft.setScreen(null); }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { widgets.add(widget); return widget; }
    protected <T extends AbstractWidget> T addWidget(T widget) { widgets.add(widget); return widget; }
    protected void removeWidget(AbstractWidget widget) { widgets.remove(widget); }
    protected void clearWidgets() { widgets.clear(); }
    public List<AbstractWidget> children() { return widgets; }
    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (AbstractWidget w : new ArrayList<>(widgets)) w.render(g, mouseX, mouseY, partialTick);
    }
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A flat translucent fill, and nothing at all without a level; Minecraft blurs the world
        // or draws the menu panorama.
        if (minecraft.level != null) g.fill(0, 0, width, height, 0x80101010);
    }

    public boolean mouseClicked(double mx, double my, int button) {
        for (AbstractWidget w : new ArrayList<>(widgets)) {
            if (w.mouseClicked(mx, my, button)) {
                setFocused(w);
                return true;
            }
        }
        setFocused(null);
        return false;
    }
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return focused != null && focused.mouseDragged(mx, my, button, dx, dy);
    }
    public boolean mouseReleased(double mx, double my, int button) { return focused != null && focused.mouseReleased(mx, my, button); }
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        for (AbstractWidget w : new ArrayList<>(widgets)) if (w.isMouseOver(mx, my) && w.mouseScrolled(mx, my, scrollX, scrollY)) return true;
        return false;
    }
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Only Esc is handled by the screen itself; Minecraft's Screen also moves focus with Tab
        // and the arrow keys.
        return focused != null && focused.keyPressed(key, scan, mods);
    }
    public boolean charTyped(char c, int mods) { return focused != null && focused.charTyped(c, mods); }
}

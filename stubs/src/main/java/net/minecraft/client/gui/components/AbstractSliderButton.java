// Stand-in for Minecraft's AbstractSliderButton (net.minecraft.client.gui.components): a 0..1 value set by click, drag or arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    /** Track, then the handle, then the label over both. */
    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Flat fills here, whereas Minecraft draws the slider and handle sprites.
        g.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6C6C6C : 0xFF3A3A3A);
        g.renderOutline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFF000000);
        int hx = getX() + (int) (value * (width - 8));
        g.fill(hx, getY(), hx + 8, getY() + height, 0xFFC6C6C6);
        g.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override public void onClick(double mx, double my) { setValueFromMouse(mx); }
    @Override protected void onDrag(double mx, double my, double dx, double dy) { setValueFromMouse(mx); }
    @Override public boolean keyPressed(int key, int scan, int mods) {
        if (key != 263 && key != 262) return false;
        setValue(value + (key == 263 ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    private void setValueFromMouse(double mx) { setValue((mx - (getX() + 4)) / (width - 8)); }

    private void setValue(double v) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, v));
        if (old != value) applyValue();
        updateMessage();
    }
}

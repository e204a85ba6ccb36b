// Stand-in for Minecraft's AbstractButton (net.minecraft.client.gui.components): a widget pressed by click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress();

    @Override public void onClick(double mx, double my) { onPress(); }
    @Override public boolean keyPressed(int key, int scan, int mods) {
        // Minecraft plays a click sound before onPress; this stub does not.
        if (!active || !visible || (key != 257 && key != 32 && key != 335)) return false;
        onPress();
        return true;
    }
}

// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): a one-line text field that takes typed characters.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void insertText(String text) { setValue(value + text); }

    @Override public void onClick(double mx, double my) { setFocused(true); }
    @Override public boolean charTyped(char c, int mods) {
        // The section sign is accepted here; Minecraft's EditBox rejects it along with the other
        // disallowed chat characters.
        if (!isFocused() || !active || c < ' ' || c == 127) return false;
        insertText(String.valueOf(c));
        return true;
    }
    @Override public boolean keyPressed(int key, int scan, int mods) {
        // Only Backspace at the end is handled; Minecraft's EditBox has a cursor, selection and
        // more editing keys.
        if (!isFocused() || !active || key != 259 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }
    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        g.renderOutline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.drawString(font, value + (isFocused() ? "_" : ""), getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
    }
}

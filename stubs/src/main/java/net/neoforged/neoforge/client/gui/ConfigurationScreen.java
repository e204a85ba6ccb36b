// Stand-in for NeoForge's ConfigurationScreen (net.neoforged.neoforge.client.gui): lists a mod's client settings and edits them.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * One row per client setting (name, then its value at x = width - 160), ROWS rows from y = 24, 18 apart; scrolling
 * moves one row per notch. A true/false or choice setting changes with a click on its button; a number is clicked
 * (its box empties), typed and applied with Enter. A change is checked against the setting's range, set and saved.
 */
public class ConfigurationScreen extends Screen {
    public static final int ROWS = 10, TOP = 24, ROW_HEIGHT = 18;
    private final Screen parent;
    private final List<ModConfigSpec.ConfigValue<?>> values = new ArrayList<>();
    private int first;
    private String status = "";

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.parent = parent;
        // Only CLIENT configs are gathered, into one flat list of values; NeoForge's screen also
        // offers a mod's other config types and groups values into sections.
        for (ModConfig config : ModConfigs.getModConfigs(mod.getModId())) {
            if (config.getType() == ModConfig.Type.CLIENT && config.getSpec() instanceof ModConfigSpec spec) values.addAll(spec.values());
        }
    }

    @Override
    protected void init() {
        for (int i = first; i < Math.min(values.size(), first + ROWS); i++) {
            ModConfigSpec.ConfigValue<?> v = values.get(i);
            int y = TOP + (i - first) * ROW_HEIGHT;
            Object value = v.get();
            if (value instanceof Boolean || value instanceof Enum<?>) {
                addRenderableWidget(Button.builder(Component.literal(String.valueOf(value)), b -> cycle(v))
                        .bounds(width - 160, y, 150, 16).build());
            } else {
                EditBox box = new EditBox(font, width - 160, y, 150, 16, Component.literal(name(v))) {
                    @Override public void onClick(double mx, double my) { setValue(""); super.onClick(mx, my); }
                };
                box.setValue(String.valueOf(value));
                addRenderableWidget(box);
            }
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 75, height - 26, 150, 20).build());
    }

    private static String name(ModConfigSpec.ConfigValue<?> v) { return v.getPath().get(v.getPath().size() - 1); }

    /** A click on a true/false or choice setting: the next value. */
    private void cycle(ModConfigSpec.ConfigValue<?> v) {
        Object value = v.get();
        Object next = value instanceof Boolean b ? !b : next((Enum<?>) value);
        apply(v, String.valueOf(next), next);
    }

    private static Object next(Enum<?> value) {
        Object[] all = value.getDeclaringClass().getEnumConstants();
        return all[(value.ordinal() + 1) % all.length];
    }

    /** Enter in a number's box applies what was typed. */
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Only Enter on a focused box applies a number here; the box is matched to its value by
        // its position among the children.
        if (key == 257 || key == 335) {
            for (int i = 0; i < children().size(); i++) {
                if (children().get(i) instanceof EditBox box && box.isFocused()) {
                    ModConfigSpec.ConfigValue<?> v = values.get(first + i);
                    String text = box.getValue().strip();
                    Object parsed;
                    try {
                        parsed = v.getDefault() instanceof Integer ? (Object) Integer.parseInt(text) : (Object) Double.parseDouble(text);
                    } catch (NumberFormatException e) {
                        parsed = null;
                    }
                    apply(v, text, parsed);
                    return true;
                }
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    @SuppressWarnings("unchecked")
    private <T> void apply(ModConfigSpec.ConfigValue<T> v, String text, Object value) {
        // Each accepted change is set and written to disk at once; NeoForge's screen keeps edits
        // and saves them when the screen is closed.
        if (value != null && v.getDefault().getClass().isInstance(value) && v.accepts((T) value)) {
            v.set((T) value);
            v.save();
            status = "Saved " + name(v) + " = " + value;
        } else {
            status = "Not a valid value for " + name(v) + ": " + text;
        }
        rebuild();
    }

    private void rebuild() { init(minecraft, width, height); }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        first = Math.max(0, Math.min(values.size() - ROWS, first - (int) Math.round(scrollY)));
        rebuild();
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 8, 0xFFFFFFFF);
        for (int i = first; i < Math.min(values.size(), first + ROWS); i++) {
            g.drawString(font, name(values.get(i)), 10, TOP + (i - first) * ROW_HEIGHT + 4, 0xFFFFFFFF);
        }
        g.drawString(font, "Client settings " + (first + 1) + "-" + Math.min(values.size(), first + ROWS) + " of " + values.size(),
                10, height - 20, 0xFFA0A0A0);
        if (!status.isEmpty()) g.drawString(font, status, 10, TOP + ROWS * ROW_HEIGHT + 2, 0xFFFFFF55);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}

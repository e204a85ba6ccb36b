// Stand-in for Minecraft's KeyMapping (net.minecraft.client): a named key with queued clicks; press() is the launcher's input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name, category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = keyCode == -1 ? InputConstants.UNKNOWN : type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.put(name, this);
    }

    public static KeyMapping byName(String name) { return ALL.get(name); }

    /** Stand-in input: one full press and release. */
    public void press() { clickCount++; }
    /**
     * Always false: nothing sets isDown here.
     */
    public boolean isDown() { return isDown; }
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public Component getTranslatedKeyMessage() {
        int v = key.getValue();
        // Fixed English names; Minecraft uses the key's localized display name.
        String name = switch (v) {
            case -1 -> "Not Bound";
            case 32 -> "Space";
            case 256 -> "Escape";
            case 257 -> "Enter";
            case 258 -> "Tab";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            default -> v > 32 && v < 97 ? String.valueOf((char) v) : "Key " + v;
        };
        return Component.literal(name);
    }
    /**
     * Ignores scanCode and key type; Minecraft matches by scan code when keyCode is -1.
     */
    public boolean matches(int keyCode, int scanCode) { return keyCode != -1 && key.getValue() == keyCode; }
    @Override public int compareTo(KeyMapping o) { return name.compareTo(o.name); }
}

// Stand-in for Minecraft's InputConstants (com.mojang.blaze3d.platform): key types and key handles.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        /**
         * Makes a new Key on each call in this stub; Minecraft caches one Key per value.
         */
        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        Key(Type type, int value) { this.type = type; this.value = value; }
        public int getValue() { return value; }
        @Override public boolean equals(Object o) { return o instanceof Key k && k.type == type && k.value == value; }
        @Override public int hashCode() { return type.hashCode() * 31 + value; }
    }
}

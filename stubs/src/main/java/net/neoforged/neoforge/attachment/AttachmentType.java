// Stand-in for NeoForge's AttachmentType (net.neoforged.neoforge.attachment): default value and optional NBT serializer.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.Tag;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> codec;

    private AttachmentType(Supplier<T> defaultValue, Codec<T> codec) {
        this.defaultValue = defaultValue;
        this.codec = codec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    /** Stand-in: a fresh default value for a holder that has none yet. */
    public T createDefault() { return defaultValue.get(); }

    /** Stand-in: whether holders save this attachment. */
    public boolean isSerializable() { return codec != null; }

    /** Stand-in: the value as NBT (only for serializable types). */
    public Tag write(T value) { return codec.encodeTag(value); }

    /** Stand-in: the value read back from NBT (only for serializable types). */
    public T read(Tag tag) { return codec.decodeTag(tag); }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> serialize(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(defaultValue, codec); }
    }
}

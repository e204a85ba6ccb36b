/*
 * Registers two NeoForge attachment types under the "dordazo" namespace, each holding a fastutil
 * set of longs that starts empty and is saved through one shared codec.
 */
package com.dordazo.registry;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.function.Supplier;
import java.util.stream.LongStream;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    private ModAttachments() {
    }

    /**
     * Suppliers registered through this register can be resolved only after registration has run
     * for it.
     */
    public static final DeferredRegister<AttachmentType<?>> REGISTER =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "dordazo");

    /**
     * Decoding copies the stream into a new set, so any duplicate longs collapse into one entry.
     * Encoding streams an array copy of the set in its iteration order, not in insertion order.
     */
    private static final Codec<LongOpenHashSet> LONG_SET_CODEC =
            Codec.LONG_STREAM.xmap(s -> new LongOpenHashSet(s.toArray()), set -> LongStream.of(set.toLongArray()));

    /** Set of packed long values, saved with the holder. */
    public static final Supplier<AttachmentType<LongOpenHashSet>> REINFORCED = REGISTER.register("reinforced",
            () -> AttachmentType.<LongOpenHashSet>builder(() -> new LongOpenHashSet()).serialize(LONG_SET_CODEC).build());

    /**
     * Built the same way as REINFORCED, with an empty default and the same codec, but under a
     * separate key, so the two sets are stored and saved independently.
     */
    public static final Supplier<AttachmentType<LongOpenHashSet>> PLAYER_PLACED = REGISTER.register("player_placed",
            () -> AttachmentType.<LongOpenHashSet>builder(() -> new LongOpenHashSet()).serialize(LONG_SET_CODEC).build());
}

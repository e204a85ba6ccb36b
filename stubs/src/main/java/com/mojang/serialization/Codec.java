// Stand-in for the codec library's Codec (com.mojang.serialization), reduced to NBT tags (attachment serializers).
package com.mojang.serialization;

import java.util.function.Function;
import java.util.stream.LongStream;

import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<LongStream> LONG_STREAM = of(s -> new LongArrayTag(s.toArray()),
            t -> LongStream.of(((LongArrayTag) t).getAsLongArray()));

    /** Stand-in: the value as an NBT tag. */
    Tag encodeTag(A value);

    /** Stand-in: the value read back from an NBT tag. */
    A decodeTag(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encode, Function<Tag, A> decode) {
        return new Codec<>() {
            @Override public Tag encodeTag(A value) { return encode.apply(value); }
            @Override public A decodeTag(Tag tag) { return decode.apply(tag); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encodeTag(from.apply(s)), t -> to.apply(decodeTag(t)));
    }
}

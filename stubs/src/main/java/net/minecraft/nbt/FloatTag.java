// Stand-in for Minecraft's FloatTag (net.minecraft.nbt).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    /**
     * Always allocates a new tag; Minecraft's returns a shared instance for zero.
     */
    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(data); }
}

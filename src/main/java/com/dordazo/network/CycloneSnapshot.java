/*
 * Wraps one synced cyclone so callers can query its fields at a point without passing its
 * parameters. Each query forwards the record's values to the matching static CycloneShape
 * function, adding the query point and, for most queries, a time t. write and read move the record
 * as two doubles and nine floats, 52 bytes in declaration order, and must stay in step.
 */
package com.dordazo.network;

import com.dordazo.weather.CycloneShape;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A synced copy of one cyclone: position, motion, ring geometry and peak wind, plus the layout
 * seed and swirl so the shared {@link CycloneShape} code can evaluate its fields.
 */
public record CycloneSnapshot(double x, double z, float heading, float speed,
                              float outerRadius, float eyeRadius, float eyeOpen,
                              float peakWindMs, float rain, float swirl, float seed) {

    public float precipAt(double px, double pz, double t) {
        return CycloneShape.precipAt(x, z, outerRadius, eyeRadius, eyeOpen, rain, swirl, seed, t, px, pz);
    }

    public float windMsAt(double px, double pz, double t) {
        return CycloneShape.windMsAt(x, z, outerRadius, eyeRadius, eyeOpen, peakWindMs, swirl, seed, t, px, pz);
    }

    /** Sustained wind speed at a point. */
    public float sustainedWindMsAt(double px, double pz, double t) {
        return CycloneShape.sustainedWindMsAt(x, z, outerRadius, eyeRadius, eyeOpen, peakWindMs, swirl, seed, t, px, pz);
    }

    /** World-space {x,z} wind vector. */
    public double[] windVecMs(double px, double pz, double t) {
        return CycloneShape.windVecMs(x, z, outerRadius, eyeRadius, eyeOpen, peakWindMs, swirl, seed, t, px, pz);
    }

    /**
     * Unlike the time-based queries, the eye factor is given only the centre, eye radius, eye
     * opening and point; outer radius, swirl and seed never reach it.
     */
    public float eyeFactorAt(double px, double pz) {
        return CycloneShape.eyeFactor(x, z, eyeRadius, eyeOpen, px, pz);
    }

    public float liftAt(double px, double pz, double t) {
        return CycloneShape.liftAt(x, z, outerRadius, eyeRadius, eyeOpen, rain, swirl, seed, t, px, pz);
    }

    public float coverageAt(double px, double pz, double t) {
        return CycloneShape.coverageAt(x, z, outerRadius, eyeRadius, eyeOpen, rain, swirl, seed, t, px, pz);
    }

    /** Surface pressure drop (hPa) at a point. */
    public float lowPressureAt(double px, double pz) {
        // The pressure drop is derived from centre, outer radius and peak wind alone, with no
        // time, eye or swirl parameters.
        return CycloneShape.lowPressureHpa(x, z, outerRadius, peakWindMs, px, pz);
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(z);
        buf.writeFloat(heading);
        buf.writeFloat(speed);
        buf.writeFloat(outerRadius);
        buf.writeFloat(eyeRadius);
        buf.writeFloat(eyeOpen);
        buf.writeFloat(peakWindMs);
        buf.writeFloat(rain);
        buf.writeFloat(swirl);
        buf.writeFloat(seed);
    }

    /**
     * Reads in the order write emits. Heading and speed travel over the wire, but none of the
     * query methods pass them to CycloneShape.
     */
    public static CycloneSnapshot read(FriendlyByteBuf buf) {
        return new CycloneSnapshot(buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat());
    }
}

/*
 * A network payload record that carries the atmosphere scalars and five variable-length lists of
 * weather snapshots in one packet. STREAM_CODEC hands encoding to write and decoding to read, and
 * the two must walk the fields in exactly the same order. Each list travels as a VarInt count
 * followed by that many elements, and each element type encodes itself through its own write and
 * read methods. type() returns the shared TYPE key that the networking layer uses to pair packets
 * with this codec.
 */
package com.dordazo.network;

import com.dordazo.DordaZo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Carries the atmosphere values plus variable-length lists of cells, cloud layers, tornadoes,
 * squalls and cyclones.
 */
public record WeatherSyncPayload(float temperatureC, float humidityPct, float windX, float windZ,
                                 float windDir, float windSpeed, int cloudBandBottom, int cloudBandTop,
                                 float seedOffX, float seedOffZ, float cloudDriftFactor, float wetness,
                                 double cloudScrollX, double cloudScrollZ,
                                 List<WeatherCellSnapshot> cells, List<CloudLayerSnapshot> clouds,
                                 List<TornadoSnapshot> tornadoes,
                                 List<SquallSnapshot> squalls,
                                 List<CycloneSnapshot> cyclones) implements CustomPacketPayload {
    /**
     * The key is built from the path "weather_sync" through DordaZo.id, and type() returns this
     * same instance for every payload.
     */
    public static final Type<WeatherSyncPayload> TYPE = new Type<>(DordaZo.id("weather_sync"));

    /**
     * Pairs the private encoder and decoder below, so sender and receiver use the same byte
     * layout.
     */
    public static final StreamCodec<FriendlyByteBuf, WeatherSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> write(buf, p), WeatherSyncPayload::read);

    /**
     * The call order here is the wire format: read consumes the same sequence, so adding, removing
     * or reordering a field in one method but not the other shifts every later value and misreads
     * the rest of the buffer.
     */
    private static void write(FriendlyByteBuf buf, WeatherSyncPayload p) {
        buf.writeFloat(p.temperatureC);
        buf.writeFloat(p.humidityPct);
        buf.writeFloat(p.windX);
        buf.writeFloat(p.windZ);
        buf.writeFloat(p.windDir);
        buf.writeFloat(p.windSpeed);
        // Band heights go as VarInts, which take fewer bytes for small non-negative values, while
        // a negative int always takes five bytes.
        buf.writeVarInt(p.cloudBandBottom);
        buf.writeVarInt(p.cloudBandTop);
        buf.writeFloat(p.seedOffX);
        buf.writeFloat(p.seedOffZ);
        buf.writeFloat(p.cloudDriftFactor);
        buf.writeFloat(p.wetness);
        // Scroll offsets are sent at full double precision, 8 bytes each, unlike the 4-byte floats
        // above.
        buf.writeDouble(p.cloudScrollX);
        buf.writeDouble(p.cloudScrollZ);

        // Each list is a count followed by its elements, so an empty list costs only a single zero
        // byte; size() is called directly, so a null list throws here.
        buf.writeVarInt(p.cells.size());
        for (WeatherCellSnapshot c : p.cells) c.write(buf);
        buf.writeVarInt(p.clouds.size());
        for (CloudLayerSnapshot c : p.clouds) c.write(buf);
        buf.writeVarInt(p.tornadoes.size());
        for (TornadoSnapshot t : p.tornadoes) t.write(buf);
        buf.writeVarInt(p.squalls.size());
        for (SquallSnapshot s : p.squalls) s.write(buf);
        buf.writeVarInt(p.cyclones.size());
        for (CycloneSnapshot c : p.cyclones) c.write(buf);
    }

    /**
     * Mirrors write step by step; for example, a cell count of 3 makes it read exactly three
     * WeatherCellSnapshots before it reads the cloud count.
     */
    private static WeatherSyncPayload read(FriendlyByteBuf buf) {
        float temperatureC = buf.readFloat();
        float humidityPct = buf.readFloat();
        float windX = buf.readFloat();
        float windZ = buf.readFloat();
        float windDir = buf.readFloat();
        float windSpeed = buf.readFloat();
        int cloudBandBottom = buf.readVarInt();
        int cloudBandTop = buf.readVarInt();
        float seedOffX = buf.readFloat();
        float seedOffZ = buf.readFloat();
        float cloudDriftFactor = buf.readFloat();
        float wetness = buf.readFloat();
        double cloudScrollX = buf.readDouble();
        double cloudScrollZ = buf.readDouble();

        int nc = buf.readVarInt();
        // The count sizes the ArrayList up front and bounds the loop, and the loop adds one
        // element per pass.
        List<WeatherCellSnapshot> cells = new ArrayList<>(nc);
        for (int i = 0; i < nc; i++) cells.add(WeatherCellSnapshot.read(buf));
        int ncl = buf.readVarInt();
        List<CloudLayerSnapshot> clouds = new ArrayList<>(ncl);
        for (int i = 0; i < ncl; i++) clouds.add(CloudLayerSnapshot.read(buf));
        int nt = buf.readVarInt();
        List<TornadoSnapshot> tornadoes = new ArrayList<>(nt);
        for (int i = 0; i < nt; i++) tornadoes.add(TornadoSnapshot.read(buf));
        int nsq = buf.readVarInt();
        List<SquallSnapshot> squalls = new ArrayList<>(nsq);
        for (int i = 0; i < nsq; i++) squalls.add(SquallSnapshot.read(buf));
        int ncy = buf.readVarInt();
        List<CycloneSnapshot> cyclones = new ArrayList<>(ncy);
        for (int i = 0; i < ncy; i++) cyclones.add(CycloneSnapshot.read(buf));
        // The lists go into the record as the ArrayLists built above, so the decoded payload holds
        // mutable lists.
        return new WeatherSyncPayload(temperatureC, humidityPct, windX, windZ, windDir, windSpeed,
                cloudBandBottom, cloudBandTop, seedOffX, seedOffZ, cloudDriftFactor, wetness,
                cloudScrollX, cloudScrollZ, cells, clouds, tornadoes, squalls, cyclones);
    }

    @Override
    public Type<WeatherSyncPayload> type() {
        return TYPE;
    }
}

// Stand-in for Minecraft's DamageSources (net.minecraft.world.damagesource): ready-made sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private final RegistryAccess registryAccess;

    public DamageSources(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    /** The registered type, or for vanilla types no data file declares, a plain one. */
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Registry<DamageType> reg = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
        // Minecraft's DamageSources fails on an unregistered type instead of making one; here
        // falling_block, for example, gets msgId fallingBlock and exhaustion 0.1.
        return reg.getHolder(key).<Holder<DamageType>>map(h -> h)
                .orElseGet(() -> Holder.direct(new DamageType(camel(key.location().getPath()), 0.1f)));
    }

    private static String camel(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("_")) sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        return sb.toString();
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(holder(key), entity); }
    /**
     * Each call builds a new source here, while Minecraft builds these once in its constructor and
     * reuses them.
     */
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource fallingBlock(Entity entity) { return source(DamageTypes.FALLING_BLOCK, entity); }
}

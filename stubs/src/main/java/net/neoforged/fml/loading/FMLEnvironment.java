// Stand-in for FML's FMLEnvironment (net.neoforged.fml.loading): the host is a physical client (single player).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}

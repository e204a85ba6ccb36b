package com.dordazo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/** Open-sky test shared by the weather instruments. */
final class SkyExposure {
    private SkyExposure() {}

    /** True when nothing that blocks motion (or holds fluid) lies above the block at pos. */
    static boolean isOpen(Level level, BlockPos pos) {
        // The heightmap gives the first free y above the column's top block, which is pos.y + 1
        // when the instrument itself is the top block.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY() + 1;
    }
}

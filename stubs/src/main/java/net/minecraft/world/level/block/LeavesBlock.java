// Stand-in for Minecraft's LeavesBlock (net.minecraft.world.level.block): leaves (seen through, not counted by NO_LEAVES heightmaps).
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) {
        super(properties);
    }
}

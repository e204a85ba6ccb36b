// Stand-in for Minecraft's BlockPlaceContext (net.minecraft.world.item.context): where a block item puts its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult());
        this.relativePos = ctx.getClickedPos().relative(ctx.getClickedFace());
        // Ignores the held item, unlike Minecraft, whose check lets a slab double a clicked slab.
        this.replaceClicked = ctx.getLevel().getBlockState(ctx.getClickedPos()).canBeReplaced();
    }

    @Override
    public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(); }

    public boolean replacingClickedOnBlock() { return replaceClicked; }
}

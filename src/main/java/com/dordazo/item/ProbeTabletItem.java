package com.dordazo.item;

import com.dordazo.block.TornadoProbeBlockEntity;
import com.dordazo.client.probe.ProbeTabletScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Tablet companion to the tornado probe. Each click on a placed {@link TornadoProbeBlockEntity}
 * <b>toggles</b> that probe into the tablet's selection (up to {@value #MAX_PROBES}); clicking a
 * linked probe again removes it. Right-clicking the air opens the dashboard
 * ({@link ProbeTabletScreen}).
 *
 * <p>The linked set lives in the stack's custom-data NBT as a {@code long[]} of packed block
 * positions.
 */
public class ProbeTabletItem extends Item {

    /**
     * Linking is refused once this many probes are stored.
     */
    public static final int MAX_PROBES = 3;
    private static final String KEY = "probes";

    public ProbeTabletItem(Item.Properties properties) {
        super(properties);
    }

    /** Linked probe block positions (packed), possibly empty. */
    public static long[] linked(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // A missing key reads as an empty array.
        return data.copyTag().getLongArray(KEY);
    }

    private static void setLinked(ItemStack stack, long[] probes) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        tag.putLongArray(KEY, probes);
        // Other custom-data keys are carried over; only the probes key is replaced.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Clear the linked-probe selection (tablet back to empty), writing only if it changed. */
    public static void clear(ItemStack stack) {
        // Skips the write when already empty, so an untouched stack gains no custom data.
        if (linked(stack).length > 0) {
            setLinked(stack, new long[0]);
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        // Blocks other than probes pass, leaving normal block interaction alone.
        if (!(level.getBlockEntity(pos) instanceof TornadoProbeBlockEntity)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            // The client only reports success; the server edits the stack.
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = ctx.getItemInHand();
        Player player = ctx.getPlayer();
        long packed = pos.asLong();
        long[] cur = linked(stack);

        // Toggle: clicking a probe that is already linked unlinks it.
        for (int i = 0; i < cur.length; i++) {
            if (cur[i] == packed) {
                long[] next = new long[cur.length - 1];
                int k = 0;
                for (int j = 0; j < cur.length; j++) {
                    if (j != i) {
                        next[k++] = cur[j];
                    }
                }
                setLinked(stack, next);
                say(player, String.format("Unlinked probe at %d, %d, %d (%d/%d).",
                        pos.getX(), pos.getY(), pos.getZ(), next.length, MAX_PROBES));
                return InteractionResult.SUCCESS;
            }
        }

        // Checked after the unlink search, so a full tablet can still unlink.
        if (cur.length >= MAX_PROBES) {
            say(player, "Tablet is full (" + MAX_PROBES + " probes). Right-click a linked probe to unlink it.");
            return InteractionResult.SUCCESS;
        }
        long[] next = new long[cur.length + 1];
        System.arraycopy(cur, 0, next, 0, cur.length);
        next[cur.length] = packed;
        setLinked(stack, next);
        say(player, String.format("Linked probe at %d, %d, %d (%d/%d).",
                pos.getX(), pos.getY(), pos.getZ(), next.length, MAX_PROBES));
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) {
            // The screen opens only on the client; both sides return success.
            ProbeTabletScreen.open();
        }
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }

    private static void say(Player player, String msg) {
        // The player can be null when the item is used without one.
        if (player != null) {
            player.displayClientMessage(Component.literal(msg), true); // action bar
        }
    }
}

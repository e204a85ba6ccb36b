/*
 * Handles the wrench's right-click on the server. It reads the block's reinforceability from
 * WeatherConfig and its reinforced flag from the level's WeatherManager. It then either reports
 * the block's wind resistance (on a shift-click, or when the block is not reinforceable or already
 * reinforced) or takes one iron bar and marks the position reinforced. report builds one
 * action-bar line from the base mph threshold, the optional reinforce bonus and a status word.
 */
package com.dordazo.item;

import com.dordazo.config.WeatherConfig;
import com.dordazo.weather.WeatherManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Storm-Proofing Wrench.
 *
 * <ul>
 *   <li>Right-click a bare, reinforceable block to <b>reinforce</b> it, consuming one iron bar
 *       (none in creative). A reinforced block adds a bonus to the wind threshold it resists.</li>
 *   <li>Shift + right-click any block (reinforceable or not) to <b>inspect</b> it: the threshold
 *       it resists, in mph.</li>
 * </ul>
 */
public class WrenchItem extends Item {

    public WrenchItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        Player player = ctx.getPlayer();
        BlockPos pos = ctx.getClickedPos();
        // With no player there is no inventory to charge and no action bar to report to, so the
        // click falls through.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // The client returns success at once; every check and world change happens only on the
        // server pass below.
        if (level.isClientSide) {
            return InteractionResult.sidedSuccess(true);
        }

        // The cast holds because the client case has already returned.
        ServerLevel server = (ServerLevel) level;
        WeatherManager mgr = WeatherManager.get(server);
        BlockState state = level.getBlockState(pos);
        boolean reinforceable = WeatherConfig.isReinforceable(state);
        boolean reinforced = mgr.isReinforced(server, pos);

        // Shift only inspects; it never changes world state
        if (player.isShiftKeyDown()) {
            report(player, state, reinforceable, reinforced);
            return InteractionResult.CONSUME;
        }

        // Plain right-click tries to reinforce
        if (!reinforceable) {
            report(player, state, reinforceable, reinforced);
            return InteractionResult.CONSUME;
        }
        if (reinforced) {
            report(player, state, reinforceable, reinforced);
            return InteractionResult.CONSUME;
        }

        // Creative players skip payment. Because of the short-circuit, consumeIronBar runs only
        // for non-creative players, so creative inventories are never charged.
        if (!player.getAbilities().instabuild && !consumeIronBar(player)) {
            player.displayClientMessage(
                    Component.literal("Need iron bars to reinforce ").append(state.getBlock().getName())
                            .withStyle(ChatFormatting.RED),
                    true);
            return InteractionResult.CONSUME;
        }

        // The position is marked only after payment succeeds. report is then given true, because
        // the local reinforced flag was read before this change.
        mgr.setReinforced(server, pos);
        level.playSound(null, pos, SoundEvents.DEEPSLATE_PLACE, SoundSource.BLOCKS, 0.7f, 1.4f);
        report(player, state, reinforceable, true);
        return InteractionResult.CONSUME;
    }

    /** Consume one iron bar from the inventory. Returns {@code true} only if one was actually removed. */
    private static boolean consumeIronBar(Player player) {
        Inventory inv = player.getInventory();
        // Takes from the first iron-bar stack in slot order. shrink(1) works on the live stack in
        // that slot, so the bar is removed from the inventory.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(Items.IRON_BARS)) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** Tell the player what {@code state} resists, and whether it is reinforceable/reinforced. */
    private static void report(Player player, BlockState state, boolean reinforceable, boolean reinforced) {
        float baseMph = WeatherConfig.windThresholdMph(state);
        Component name = state.getBlock().getName();

        Component resist;
        // A threshold of Float.MAX_VALUE is shown as immunity, and no reinforce bonus is added or
        // displayed.
        if (baseMph >= Float.MAX_VALUE) {
            resist = Component.literal("immune to wind").withStyle(ChatFormatting.AQUA);
        } else {
            // For example, a base of 60 with a bonus of 20 reads "80 mph (60 + 20)" when
            // reinforced and just "60 mph" otherwise; %.0f rounds to whole mph.
            float total = baseMph + (reinforced ? WeatherConfig.reinforceBonusMph() : 0f);
            String detail = reinforced
                    ? String.format(" (%.0f + %.0f)", baseMph, WeatherConfig.reinforceBonusMph())
                    : "";
            resist = Component.literal(String.format("%.0f mph%s", total, detail))
                    .withStyle(ChatFormatting.YELLOW);
        }

        Component status;
        // The reinforced check comes first, so a reinforced block always reads "reinforced"
        // whatever its reinforceability.
        if (reinforced) {
            status = Component.literal("reinforced").withStyle(ChatFormatting.GREEN);
        } else if (reinforceable) {
            status = Component.literal("reinforceable").withStyle(ChatFormatting.GRAY);
        } else {
            status = Component.literal("not reinforceable").withStyle(ChatFormatting.DARK_GRAY);
        }

        player.displayClientMessage(
                Component.empty()
                        .append(name.copy().withStyle(ChatFormatting.WHITE))
                        .append(Component.literal(" \u2014 resists ").withStyle(ChatFormatting.GRAY))
                        .append(resist)
                        .append(Component.literal(" \u2014 ").withStyle(ChatFormatting.GRAY))
                        .append(status),
                true); // action bar
    }
}

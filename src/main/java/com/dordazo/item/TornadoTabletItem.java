package com.dordazo.item;

import com.dordazo.client.tablet.TornadoTabletScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The tornado tablet. Right-clicking opens {@link TornadoTabletScreen}, which sends spawn requests
 * that the server accepts only while this item is held.
 */
public class TornadoTabletItem extends Item {

    public TornadoTabletItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) {
            // The screen opens only on the client; both sides return success.
            openScreen();
        }
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }

    private static void openScreen() {
        TornadoTabletScreen.open();
    }
}

package com.dordazo.item;

import com.dordazo.client.radar.RadarScreen;
import com.dordazo.config.WeatherConfig;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The handheld storm radar. Right-clicking with it opens the {@link RadarScreen} on the client.
 */
public class RadarItem extends Item {

    public RadarItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only usable in dimensions that have weather
        if (!WeatherConfig.weatherIn(level)) {
            return InteractionResultHolder.pass(player.getItemInHand(hand));
        }
        if (level.isClientSide) {
            // The screen opens only on the client; the server still returns success.
            openScreen();
        }
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }

    private static void openScreen() {
        RadarScreen.open();
    }
}

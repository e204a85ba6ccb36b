// Stand-in for Minecraft's Inventory (net.minecraft.world.entity.player): 36 main slots, 4 armour, 1 off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SLOT_OFFHAND = 40;
    public final Player player;
    private final ItemStack[] slots = new ItemStack[41];
    public final List<ItemStack> items = Arrays.asList(slots).subList(0, 36);
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }
    public ItemStack getSelected() { return slots[selected]; }
    public static int getSelectionSize() { return 9; }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = slots[slot];
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = s.split(count);
        if (s.isEmpty()) slots[slot] = ItemStack.EMPTY;
        return taken;
    }

    public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack s : slots) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }

    /** Adds the stack to matching stacks, then empty main slots; shrinks it by what fitted. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Minecraft first tops up a matching stack in the selected slot and the off hand; this
        // stub scans only main slots in order.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack s = slots[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                if (move > 0) {
                    s.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
            }
        }
        return stack.isEmpty();
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isEmpty()) continue;
            CompoundTag tag = slots[i].save(player.registryAccess());
            // Raw indexes are saved here, whereas Minecraft writes armour slots as 100 to 103 and
            // the off hand as 150.
            tag.putByte("Slot", (byte) i);
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        Arrays.fill(slots, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            if (slot < slots.length) slots[slot] = ItemStack.parseOptional(player.registryAccess(), tag);
        }
    }
}

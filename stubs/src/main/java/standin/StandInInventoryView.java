// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

// An open inventory: the top inventory, then the player's storage (raw slots top..top+26) and hotbar (the last 9).
// The player's own view has the 2x2 grid on top: result 0, grid 1-4, armor 5-8 (helmet first), storage 9-35,
// hotbar 36-44, off hand 45.
public final class StandInInventoryView implements InventoryView {
    private final StandInInventory top;
    private final StandInPlayer player;
    private final String title;

    StandInInventoryView(StandInInventory top, StandInPlayer player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    private boolean own() {
        return top.getType() == InventoryType.CRAFTING;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public StandInPlayerInventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public StandInPlayer getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null) inventory.setItem(convertSlot(slot), item);
    }

    @Override
    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    @Override
    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        if (own()) return rawSlot < 5 ? top : getBottomInventory();
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (own()) {
            if (rawSlot < 5) return rawSlot;
            if (rawSlot < 9) return StandInPlayerInventory.HELMET - (rawSlot - 5);
            if (rawSlot < 36) return rawSlot;
            if (rawSlot < 45) return rawSlot - 36;
            return rawSlot == 45 ? StandInPlayerInventory.OFF_HAND : rawSlot;
        }
        int size = top.getSize();
        if (rawSlot < size) return rawSlot;
        if (rawSlot < size + 27) return rawSlot - size + 9;
        return rawSlot - size - 27;
    }

    @Override
    public SlotType getSlotType(int slot) {
        if (slot < 0) return SlotType.OUTSIDE;
        if (own()) {
            if (slot == 0) return SlotType.RESULT;
            if (slot < 5) return SlotType.CRAFTING;
            if (slot < 9) return SlotType.ARMOR;
            if (slot >= 36 && slot < 45) return SlotType.QUICKBAR;
            return SlotType.CONTAINER;
        }
        if (slot < top.getSize()) {
            return switch (top.getType()) {
                case WORKBENCH -> slot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
                case SMITHING -> slot == 3 ? SlotType.RESULT : SlotType.CRAFTING;
                default -> SlotType.CONTAINER;
            };
        }
        return slot >= top.getSize() + 27 ? SlotType.QUICKBAR : SlotType.CONTAINER;
    }

    int countSlots() {
        return own() ? 46 : top.getSize() + 36;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "'" + title + "' " + top.getType() + " (" + countSlots() + " raw slots)";
    }
}

// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {
    ItemStack getItemStack();

    void setItemStack(ItemStack item);

    void setItemDisplayTransform(ItemDisplayTransform transform);

    enum ItemDisplayTransform {
        NONE, FIXED, GROUND, GUI, HEAD
    }
}

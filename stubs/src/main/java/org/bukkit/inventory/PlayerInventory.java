// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();

    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();

    void setHelmet(ItemStack helmet);

    void setChestplate(ItemStack chestplate);

    void setLeggings(ItemStack leggings);

    void setBoots(ItemStack boots);

    ItemStack getItem(EquipmentSlot slot);

    ItemStack getItemInMainHand();

    ItemStack getItemInOffHand();

    @Override
    HumanEntity getHolder();
}

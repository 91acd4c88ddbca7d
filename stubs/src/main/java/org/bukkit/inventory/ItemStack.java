// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? StandInItemMeta.create(type) : meta.clone();
    }

    /**
     * Always returns true, unlike Bukkit, which returns false and leaves the meta unchanged when
     * the given meta does not apply to this material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : StandInItemMeta.convert(itemMeta.clone(), type);
        return true;
    }

    @Deprecated
    public short getDurability() {
        return meta == null ? 0 : (short) StandInItemMeta.damageOf(meta);
    }

    @Deprecated
    public void setDurability(short durability) {
        ItemMeta m = getItemMeta();
        if (m != null) {
            StandInItemMeta.setDamage(m, durability);
            setItemMeta(m);
        }
    }

    private ItemMeta plainMeta() {
        return meta == null || StandInItemMeta.isEmpty(meta) ? null : meta;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.type == type && s.amount == amount && Objects.equals(s.plainMeta(), plainMeta());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, plainMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack s = (ItemStack) super.clone();
            if (meta != null) s.meta = meta.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /** A copy of this stack with the given amount (Paper). */
    public ItemStack asQuantity(int qty) {
        ItemStack s = clone();
        s.setAmount(qty);
        return s;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (plainMeta() != null ? ", " + meta : "") + "}";
    }
}

/*
 * Holds four ritual values passed to the constructor in final package-private fields, read
 * directly by same-package code, without any validation.
 */
package divi.powerTrims.for_;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public final class RitualSettings {

    final int slots;

    final List<ItemStack> items;

    final int seconds;

    final boolean enabled;

    public RitualSettings(int slots, List<ItemStack> items, int seconds, boolean enabled) {
        this.slots = slots;
        this.items = items;
        this.seconds = seconds;
        this.enabled = enabled;
    }
}

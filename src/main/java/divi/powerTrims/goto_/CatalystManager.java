/*
 * Reads per-pattern catalyst cost lists from the plugin configuration, scales them by an awakening
 * cost multiplier, and checks or removes those items from a player's inventory. Both public
 * methods rebuild the list through getCatalystItems on every call, so each call reads the
 * configuration afresh. A malformed entry is logged and dropped rather than failing the whole
 * list.
 */
package divi.powerTrims.goto_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;

public class CatalystManager {
    private final JavaPlugin plugin;
    private final TrimConfig settings;

    public CatalystManager(PowerTrimss plugin, TrimConfig settings) {
        this.plugin = plugin;
        this.settings = settings;
    }

    /**
     * Returns true only when, for every catalyst entry, the player's matching stacks summed across
     * all slots reach the required amount; a pattern with no entries yields true. Each entry is
     * counted on its own, so two entries for the same material are each compared to the full
     * total.
     */
    public final boolean hasCatalysts(Player player, TrimPattern pattern) {
        for (ItemStack catalyst : getCatalystItems(pattern)) {
            int found = 0;
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && item.getType() == catalyst.getType()) {
                    found += item.getAmount();
                }
            }
            if (found < catalyst.getAmount()) {
                return false;
            }
        }
        return true;
    }

    public final void consumeCatalysts(Player player, TrimPattern pattern) {
        for (ItemStack catalyst : getCatalystItems(pattern)) {
            int remaining = catalyst.getAmount();
            // Walks slots in order and stops once the entry's amount is taken, e.g. needing 5 with
            // stacks of 3 and 4 empties the first slot and leaves 2 in the second. If the
            // inventory holds fewer, it removes whatever exists and reports nothing.
            for (int slot = 0; slot < player.getInventory().getSize() && remaining > 0; slot++) {
                ItemStack item = player.getInventory().getItem(slot);
                if (item == null || item.getType() != catalyst.getType()) {
                    continue;
                }

                int takeAmount = Math.min(remaining, item.getAmount());
                int left = item.getAmount() - takeAmount;
                if (left <= 0) {
                    player.getInventory().setItem(slot, null);
                } else {
                    item.setAmount(left);
                    player.getInventory().setItem(slot, item);
                }
                remaining -= takeAmount;
            }
        }
    }

    private List<ItemStack> getCatalystItems(TrimPattern pattern) {
        if (pattern == null) {
            return List.of();
        }

        String patternKey = pattern.getKey().getKey().toLowerCase(Locale.ROOT);
        List<String> entries = settings.config.getStringList("experimental.trim_progression.catalysts." + patternKey);
        List<ItemStack> result = new ArrayList<>();
        // A multiplier of zero or below falls back to 1.0, so costs can never be scaled down to
        // nothing.
        double costMultiplier = settings.config.getDouble("experimental.trim_progression.awakening.catalyst_cost_multiplier", 1.0D);
        if (costMultiplier <= 0.0D) {
            costMultiplier = 1.0D;
        }

        for (String entry : entries) {
            ItemStack item = parseCatalyst(entry, costMultiplier);
            if (item != null) {
                result.add(item);
            }
        }

        return result;
    }

    private ItemStack parseCatalyst(String entry, double costMultiplier) {
        if (entry == null || entry.isBlank() || !entry.contains(":")) {
            plugin.getLogger().warning("Invalid catalyst entry '" + entry + "'. Expected MATERIAL:AMOUNT.");
            return null;
        }

        // Limit 2 keeps everything after the first colon as the amount text, e.g. "diamond:3"
        // gives "diamond" and "3".
        String[] split = entry.split(":", 2);
        Material material = Material.matchMaterial(split[0].trim().toUpperCase(Locale.ROOT));
        if (material == null) {
            plugin.getLogger().warning("Invalid catalyst material '" + split[0] + "'.");
            return null;
        }

        int amount;
        try {
            amount = Integer.parseInt(split[1].trim());
        } catch (NumberFormatException ex) {
            plugin.getLogger().warning("Invalid catalyst amount in entry '" + entry + "'.");
            return null;
        }

        // Amounts below 1 are raised to 1 before scaling and the product is rounded up, e.g.
        // amount 3 with multiplier 1.5 gives ceil(4.5) = 5, and amount 0 with the same multiplier
        // gives 2.
        int scaledAmount = (int) Math.ceil(Math.max(1, amount) * costMultiplier);
        return new ItemStack(material, scaledAmount);
    }
}

package divi.powerTrims.for_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.TrimHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The armor upgrade ritual. A player wearing a full set of one trim right-clicks crying obsidian
 * while carrying the offerings of general.yml's upgrades section. After the countdown the
 * offerings are taken and the four worn pieces get the upgrade key, which unlocks the ultimates.
 */
public final class RitualListener implements Listener {
    private final PowerTrimss plugin;
    private final NamespacedKey key;
    private final Set<UUID> running = new HashSet<>();

    public RitualListener(PowerTrimss plugin, NamespacedKey key) {
        this.plugin = plugin;
        this.key = key;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND
                || block.getType() != Material.CRYING_OBSIDIAN || running.contains(playerId)) {
            return;
        }
        RitualSettings settings = settings();
        String refusal = refusal(player, settings);
        if (refusal != null) {
            Messages.sendError(player, refusal);
            return;
        }
        event.setCancelled(true);
        running.add(playerId);
        // The worn pieces stand at the centre, helmet on top.
        PlayerInventory inventory = player.getInventory();
        ItemStack[] pieces = {inventory.getHelmet(), inventory.getChestplate(), inventory.getLeggings(), inventory.getBoots()};
        RitualEffect effect = new RitualEffect(plugin, block.getLocation().add(0.5, 1.0, 0.5), pieces, offerings(settings));
        effect.start();
        // Runs once a second: the countdown, then the upgrade. The checks are made again at the
        // end, so armor or offerings put away during the ritual make it fail.
        new BukkitRunnable() {
            private int secondsLeft = settings.seconds;

            @Override
            public void run() {
                if (secondsLeft > 0 && player.isOnline()) {
                    effect.updateCountdown(secondsLeft--);
                    return;
                }
                cancel();
                effect.stop();
                running.remove(playerId);
                if (!player.isOnline()) {
                    return;
                }
                String failed = refusal(player, settings);
                if (failed != null) {
                    Messages.sendError(player, failed);
                    return;
                }
                upgrade(player, settings);
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Reads the upgrades section; items maps each material to the amount offered.
     */
    private RitualSettings settings() {
        FileConfiguration config = plugin.getConfigManager().config;
        List<ItemStack> items = new ArrayList<>();
        ConfigurationSection offered = config.getConfigurationSection("upgrades.items");
        if (offered != null) {
            for (String name : offered.getKeys(false)) {
                Material material = Material.matchMaterial(name);
                if (material != null) {
                    items.add(new ItemStack(material, offered.getInt(name)));
                }
            }
        }
        return new RitualSettings(config.getInt("upgrades.slots"), items, config.getInt("upgrades.seconds"),
                config.getBoolean("upgrades.enabled"));
    }

    /**
     * The first slots items are the offerings, one ring place each in the effect.
     */
    private static List<ItemStack> offerings(RitualSettings settings) {
        return settings.items.subList(0, Math.min(settings.slots, settings.items.size()));
    }

    /**
     * Returns why the ritual cannot run, or null when it can.
     */
    private String refusal(Player player, RitualSettings settings) {
        if (!settings.enabled) {
            return "The upgrade ritual is disabled.";
        }
        TrimPattern pattern = TrimHelper.getActivePattern(player);
        if (pattern == null) {
            return "You must wear a full set of one trim.";
        }
        if (TrimHelper.hasTrimPatternForKey(player, pattern, key)) {
            return "Your armor is already upgraded.";
        }
        List<String> missing = new ArrayList<>();
        for (ItemStack offering : offerings(settings)) {
            if (!player.getInventory().containsAtLeast(offering, offering.getAmount())) {
                missing.add(offering.getAmount() + " " + offering.getType());
            }
        }
        return missing.isEmpty() ? null : "The ritual needs " + String.join(", ", missing) + ".";
    }

    private void upgrade(Player player, RitualSettings settings) {
        TrimPattern pattern = TrimHelper.getActivePattern(player);
        player.getInventory().removeItem(offerings(settings).toArray(new ItemStack[0]));
        for (ItemStack piece : player.getInventory().getArmorContents()) {
            ItemMeta meta = piece.getItemMeta();
            meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
            piece.setItemMeta(meta);
        }
        // The armor lookups keep a snapshot per player, which must see the new key.
        TrimHelper.clearPlayer(player.getUniqueId());
        Messages.send(player, "Your " + pattern.getKey().getKey() + " armor is upgraded: its ultimate is unlocked.");
    }
}

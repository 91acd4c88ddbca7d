/*
 * Both event handlers filter to template materials and then call decorate, which writes a display
 * name and lore from TrimConfig onto the stack the event supplies. The material constants feed two
 * parallel lookups, isTemplate and the trimNames map, which list the same seventeen templates.
 * decorate is synchronized on the listener, so calls on one listener run one at a time.
 */
package divi.powerTrims.if_;

import divi.powerTrims.case_.TrimConfig;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Renames and re-lores armor trim smithing templates when a player uses one or clicks one in an
 * inventory. The text comes from config for each template's name.
 */
public final class TrimTemplateListener implements Listener {
    /**
     * Constants for each handled template; only these seventeen pass isTemplate.
     */
    private static final Material SILENCE = Material.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material VEX = Material.VEX_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material WILD = Material.WILD_ARMOR_TRIM_SMITHING_TEMPLATE;

    private static final Material TIDE = Material.TIDE_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material EYE = Material.EYE_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material WARD = Material.WARD_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material SPIRE = Material.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material SENTRY = Material.SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material COAST = Material.COAST_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material WAYFINDER = Material.WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material HOST = Material.HOST_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material RAISER = Material.RAISER_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material DUNE = Material.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material SNOUT = Material.SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material BOLT = Material.BOLT_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material RIB = Material.RIB_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material FLOW = Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE;

    /**
     * Public and not final, so the config used by decorate can be swapped after construction; each
     * decorate call reads it anew.
     */
    public TrimConfig config;
    /**
     * Template material to the name passed to TrimConfig.getTrimDisplayName and getTrimLore, e.g.
     * VEX to vex.
     */
    private final Map<Material, String> trimNames = new HashMap<>();

    public TrimTemplateListener(TrimConfig config) {
        this.config = config;
        trimNames.put(SILENCE, "silence");
        trimNames.put(VEX, "vex");
        trimNames.put(SNOUT, "snout");
        trimNames.put(COAST, "coast");
        trimNames.put(WILD, "wild");
        trimNames.put(TIDE, "tide");
        trimNames.put(DUNE, "dune");
        trimNames.put(EYE, "eye");
        trimNames.put(WARD, "ward");
        trimNames.put(WAYFINDER, "wayfinder");
        trimNames.put(RAISER, "raiser");
        trimNames.put(HOST, "host");
        trimNames.put(SENTRY, "sentry");
        trimNames.put(SPIRE, "spire");
        trimNames.put(RIB, "rib");
        trimNames.put(FLOW, "flow");
        trimNames.put(BOLT, "bolt");
    }

    public final synchronized void decorate(ItemStack item) {
        // Rejects null and non-template items before any meta work; the name lookup below is a
        // second guard over the same set.
        if (item == null || !isTemplate(item.getType())) {
            return;
        }
        String name = trimNames.get(item.getType());
        if (name == null) {
            return;
        }

        // Build the new meta on a copy, then copy it back onto the original stack
        ItemStack decorated = item.clone();
        ItemMeta meta = decorated.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.setDisplayName(config.getTrimDisplayName(name));
        meta.setLore(config.getTrimLore(name));
        decorated.setItemMeta(meta);
        // Copying the meta back applies it to the stack the caller passed in; the clone itself is
        // then dropped.
        item.setItemMeta(decorated.getItemMeta());
    }

    /**
     * Material is an enum, so comparing with == is enough; any other material, air included,
     * returns false.
     */
    public static boolean isTemplate(Material type) {
        return type == SILENCE
                || type == VEX
                || type == WILD
                || type == TIDE
                || type == EYE
                || type == WARD
                || type == SENTRY
                || type == SPIRE
                || type == RIB
                || type == HOST
                || type == RAISER
                || type == WAYFINDER
                || type == COAST
                || type == DUNE
                || type == SNOUT
                || type == FLOW
                || type == BOLT;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public final void onPlayerInteract(PlayerInteractEvent event) {
        // A click into the air arrives cancelled, so only a denied item use is skipped.
        if (event.useItemInHand() == Event.Result.DENY) {
            return;
        }
        // getItem is null when the hand used is empty.
        if (event.getItem() == null) {
            return;
        }
        ItemStack item = event.getItem();
        if (!isTemplate(item.getType())) {
            return;
        }
        decorate(item);
    }

    /**
     * ignoreCancelled skips clicks another listener already cancelled, unlike the interact
     * handler, which checks only the item-use result.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public final void onInventoryClick(InventoryClickEvent event) {
        // getCurrentItem is the stack in the clicked slot, and decorate changes that stack
        // directly.
        ItemStack item = event.getCurrentItem();
        if (item == null) {
            return;
        }
        if (!isTemplate(item.getType())) {
            return;
        }
        decorate(item);
    }
}

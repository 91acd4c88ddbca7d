/*
 * Static helpers that build the items and colored lore lines shown in the plugin's inventory
 * menus. createItem and blankPane make display items. iconForValue, formatValue and buildValueLore
 * turn a config path with its current and default values into an icon and lore describing that
 * setting and the clicks that change it. toTitleCase and capitalize format names for titles.
 * armorTrimMaterial and armorTrimColor map a trim name, ignoring case, to its smithing template
 * and a chat color.
 */
package divi.powerTrims.char_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemUtils {
    /**
     * Builds a named display item with attribute and enchant tooltips hidden; with no lore
     * arguments the lore is left unset rather than set to an empty list.
     */
    public static ItemStack createItem(Material material, String name, String... loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Items of a material without meta come back as a plain stack with no name.
        if (meta != null) {
            meta.setDisplayName(name);
            if (loreLines.length > 0) {
                meta.setLore(Arrays.asList(loreLines));
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Same as the varargs form, but the given list is passed to setLore as is, even when empty.
     */
    public static ItemStack createItem(Material material, String name, List<String> loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(loreLines);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Picks a menu icon by the value's runtime type; anything unmatched, including null and lists,
     * gets PAPER.
     */
    public static Material iconForValue(Object value) {
        if (value instanceof Boolean) {
            return Material.LEVER;
        } else if (value instanceof Integer) {
            return Material.REPEATER;
        } else if (value instanceof Double) {
            return Material.COMPARATOR;
        } else if (value instanceof Long) {
            return Material.CLOCK;
        } else if (value instanceof String) {
            return Material.NAME_TAG;
        } else {
            return Material.PAPER;
        }
    }

    /**
     * Turns a config key into words, e.g. "max_ticks-value" becomes "Max Ticks Value"; empty
     * pieces from doubled separators are skipped and the trailing space is trimmed.
     */
    public static String toTitleCase(String path) {
        String normalized = path.replace("_", " ").replace("-", " ");
        StringBuilder sb = new StringBuilder();
        for (String word : normalized.split(" ")) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1).toLowerCase())
                        .append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "coAST" gives "Coast"; null or
     * empty input is returned unchanged.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * Renders a config value as a colored string; for Long and Integer values the path decides the
     * unit, so path must be non-null for those types.
     */
    public static String formatValue(Object value, String path) {
        if (value == null) {
            return ChatColor.GRAY + "null";
        }

        if (value instanceof Boolean) {
            return (Boolean) value ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled";
        }

        if (value instanceof Long) {
            long ms = (Long) value;
            String lowerPath = path.toLowerCase();
            // Long values are read as ticks when the path names ticks, e.g. 100 at
            // "cooldown_ticks" shows "5.0s (100 ticks)" at 20 ticks per second.
            boolean isTicks = lowerPath.contains("_ticks") || lowerPath.contains("_tick") || lowerPath.endsWith("ticks");
            if (isTicks) {
                double seconds = ms / 20.0;
                return ChatColor.AQUA + String.format("%.1fs", seconds) + ChatColor.GRAY + " (" + ms + " ticks)";
            }
            // Any other Long is read as milliseconds: 2500 shows "2.5s".
            double seconds = ms / 1000.0;
            return ChatColor.AQUA + String.format("%.1fs", seconds);
        }

        if (value instanceof Integer) {
            int num = (Integer) value;
            String lowerPath = path.toLowerCase();
            // Integers also count as ticks when the path mentions duration or interval, e.g. 60 at
            // "effect_duration" shows "3.0s (60 ticks)"; other integers print as plain numbers.
            boolean isTicks = lowerPath.contains("_ticks") || lowerPath.contains("_tick") || lowerPath.endsWith("ticks")
                    || lowerPath.contains("duration") || lowerPath.contains("interval");
            if (isTicks) {
                double seconds = num / 20.0;
                return ChatColor.AQUA + String.format("%.1fs", seconds) + ChatColor.GRAY + " (" + num + " ticks)";
            }
            return ChatColor.GREEN + String.valueOf(num);
        }

        if (value instanceof Double) {
            return ChatColor.YELLOW + String.format("%.2f", value);
        }

        if (value instanceof List) {
            List<?> list = (List<?>) value;
            if (list.isEmpty()) {
                return ChatColor.GRAY + "None / Empty";
            }
            // Elements are joined with gray commas and each element is reset to white.
            return ChatColor.WHITE + String.join(ChatColor.GRAY + ", " + ChatColor.WHITE, list.stream().map(String::valueOf).toList());
        }

        return ChatColor.WHITE + String.valueOf(value);
    }

    /**
     * Lore layout: blank line, current and default values, blank line, click hints chosen by the
     * current value's type, the reset hint, blank line, then the raw path.
     */
    public static List<String> buildValueLore(String path, Object currentValue, Object defaultValue) {
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(ChatColor.GRAY + "Current: " + formatValue(currentValue, path));
        lore.add(ChatColor.DARK_GRAY + "Default: " + formatValue(defaultValue, path));
        lore.add("");

        if (currentValue instanceof Boolean) {
            lore.add(ChatColor.YELLOW + "Click" + ChatColor.GRAY + " to toggle");
        } else if (currentValue instanceof Number) {
            lore.add(ChatColor.GREEN + "Left-Click" + ChatColor.GRAY + " to increase");
            lore.add(ChatColor.RED + "Right-Click" + ChatColor.GRAY + " to decrease");
            lore.add(ChatColor.GOLD + "Shift-Click" + ChatColor.GRAY + " for larger changes");
            lore.add(ChatColor.LIGHT_PURPLE + "Drop (Q)" + ChatColor.GRAY + " to type a value");
        } else {
            lore.add(ChatColor.LIGHT_PURPLE + "Drop (Q)" + ChatColor.GRAY + " to type a new value in chat");
        }

        lore.add(ChatColor.AQUA + "Middle-Click" + ChatColor.GRAY + " to reset to default");
        lore.add("");
        lore.add(ChatColor.DARK_GRAY + "Path: " + path);

        return lore;
    }

    /**
     * The name is lower-cased first, so "Coast" and "COAST" match; unknown names give ARMOR_STAND,
     * which RecipeEditorListener uses as its signal for an invalid trim.
     */
    public static Material armorTrimMaterial(String trimName) {
        return switch (trimName.toLowerCase()) {
            case "coast" -> Material.COAST_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "dune" -> Material.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "eye" -> Material.EYE_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "host" -> Material.HOST_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "raiser" -> Material.RAISER_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "rib" -> Material.RIB_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "sentry" -> Material.SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "silence" -> Material.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "snout" -> Material.SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "spire" -> Material.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "tide" -> Material.TIDE_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "vex" -> Material.VEX_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "ward" -> Material.WARD_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "wayfinder" -> Material.WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "wild" -> Material.WILD_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "flow" -> Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "bolt" -> Material.BOLT_ARMOR_TRIM_SMITHING_TEMPLATE;
            default -> Material.ARMOR_STAND;
        };
    }

    /**
     * Unknown names fall back to white; several trims share a color, such as sentry and ward.
     */
    public static ChatColor armorTrimColor(String trimName) {
        return switch (trimName.toLowerCase()) {
            case "coast" -> ChatColor.BLUE;
            case "dune" -> ChatColor.GOLD;
            case "eye" -> ChatColor.DARK_PURPLE;
            case "host" -> ChatColor.DARK_RED;
            case "raiser" -> ChatColor.LIGHT_PURPLE;
            case "rib" -> ChatColor.WHITE;
            case "snout" -> ChatColor.YELLOW;
            case "sentry", "ward" -> ChatColor.DARK_GREEN;
            case "silence" -> ChatColor.DARK_AQUA;
            case "spire" -> ChatColor.AQUA;
            case "tide" -> ChatColor.DARK_BLUE;
            case "vex" -> ChatColor.GRAY;
            case "wayfinder" -> ChatColor.RED;
            case "wild" -> ChatColor.GREEN;
            case "flow" -> ChatColor.DARK_AQUA;
            case "bolt" -> ChatColor.YELLOW;
            default -> ChatColor.WHITE;
        };
    }

    /**
     * A single space as the name keeps the filler pane from showing any tooltip name when hovered.
     */
    public static ItemStack blankPane() {
        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = glass.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            glass.setItemMeta(meta);
        }
        return glass;
    }
}

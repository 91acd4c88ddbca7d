// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;
import standin.StandInBlockData;

public enum Material implements Keyed {
    AIR('a'), CAVE_AIR('a'), VOID_AIR('a'),
    STONE('s'), DIRT('s'), SAND('s'), SANDSTONE('s'), COBBLESTONE('s'), MOSSY_COBBLESTONE('s'), COBBLED_DEEPSLATE('s'),
    TERRACOTTA('s'), PRISMARINE('s'), BLACKSTONE('s'), NETHERRACK('s'), END_STONE('s'), PURPUR_BLOCK('s'),
    COPPER_BLOCK('s'), BEDROCK('s'), OBSIDIAN('s'), CRYING_OBSIDIAN('s'), AMETHYST_BLOCK('s'), MAGMA_BLOCK('s'),
    MOSS_BLOCK('s'), SCULK('s'), SCULK_SHRIEKER('s'), MANGROVE_ROOTS('s'), JUNGLE_LEAVES('s'), BLUE_STAINED_GLASS('s'),
    LIGHT_BLUE_STAINED_GLASS('s'), CHEST('s'), CRAFTING_TABLE('s'), OAK_FENCE('s'), END_PORTAL_FRAME('s'),
    BARRIER('s'), CARVED_PUMPKIN('s'),
    SCULK_VEIN('n'), LEVER('n'), REPEATER('n'), COMPARATOR('n'), BLACK_STAINED_GLASS_PANE('s'), GRAY_STAINED_GLASS_PANE('s'),
    WATER('l'), END_PORTAL('l'), NETHER_PORTAL('l'),
    AMETHYST_SHARD('i'), DIAMOND('i'), EMERALD('i'), IRON_INGOT('i'), COPPER_INGOT('i'), GOLD_INGOT('i'),
    NETHERITE_INGOT('i'), REDSTONE('i'), LAPIS_LAZULI('i'), QUARTZ('i'), BREEZE_ROD('i'),
    ARROW('i'), SPECTRAL_ARROW('i'), BOOK('i'), CHORUS_FRUIT('i'), CLOCK('i'), ENDER_EYE('i'), LIME_DYE('i'),
    ORANGE_DYE('i'), RED_DYE('i'), NAME_TAG('i'), NETHER_STAR('i'), PAPER('i'), ENDER_PEARL('i'),
    ARMOR_STAND('i'), POTION('i'),
    BOW('i'), CROSSBOW('i'), TRIDENT('i'), SHIELD('i'),
    IRON_SWORD('i'), IRON_AXE('i'), IRON_PICKAXE('i'), IRON_SHOVEL('i'), IRON_HOE('i'),
    DIAMOND_SWORD('i'), DIAMOND_AXE('i'), DIAMOND_PICKAXE('i'), DIAMOND_SHOVEL('i'), DIAMOND_HOE('i'),
    NETHERITE_SWORD('i'), NETHERITE_AXE('i'),
    LEATHER_HELMET('i'), LEATHER_CHESTPLATE('i'), LEATHER_LEGGINGS('i'), LEATHER_BOOTS('i'),
    CHAINMAIL_HELMET('i'), CHAINMAIL_CHESTPLATE('i'), CHAINMAIL_LEGGINGS('i'), CHAINMAIL_BOOTS('i'),
    IRON_HELMET('i'), IRON_CHESTPLATE('i'), IRON_LEGGINGS('i'), IRON_BOOTS('i'),
    GOLDEN_HELMET('i'), GOLDEN_CHESTPLATE('i'), GOLDEN_LEGGINGS('i'), GOLDEN_BOOTS('i'),
    DIAMOND_HELMET('i'), DIAMOND_CHESTPLATE('i'), DIAMOND_LEGGINGS('i'), DIAMOND_BOOTS('i'),
    NETHERITE_HELMET('i'), NETHERITE_CHESTPLATE('i'), NETHERITE_LEGGINGS('i'), NETHERITE_BOOTS('i'),
    TURTLE_HELMET('i'), ELYTRA('i'),
    SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE('i'), DUNE_ARMOR_TRIM_SMITHING_TEMPLATE('i'),
    COAST_ARMOR_TRIM_SMITHING_TEMPLATE('i'), WILD_ARMOR_TRIM_SMITHING_TEMPLATE('i'),
    WARD_ARMOR_TRIM_SMITHING_TEMPLATE('i'), EYE_ARMOR_TRIM_SMITHING_TEMPLATE('i'),
    VEX_ARMOR_TRIM_SMITHING_TEMPLATE('i'), TIDE_ARMOR_TRIM_SMITHING_TEMPLATE('i'),
    SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE('i'), RIB_ARMOR_TRIM_SMITHING_TEMPLATE('i'),
    SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE('i'), WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE('i'),
    SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE('i'), SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE('i'),
    RAISER_ARMOR_TRIM_SMITHING_TEMPLATE('i'), HOST_ARMOR_TRIM_SMITHING_TEMPLATE('i'),
    FLOW_ARMOR_TRIM_SMITHING_TEMPLATE('i'), BOLT_ARMOR_TRIM_SMITHING_TEMPLATE('i');

    /**
     * isAir, isBlock and isSolid read only this letter, so each constant's answers come from the
     * letter given here rather than from the game's block properties.
     */
    private final char kind;

    Material(char kind) {
        this.kind = kind;
    }

    public boolean isAir() {
        return kind == 'a';
    }

    public boolean isBlock() {
        return kind != 'i';
    }

    public boolean isSolid() {
        return kind == 's';
    }

    public BlockData createBlockData() {
        return StandInBlockData.create(this);
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public static Material getMaterial(String name) {
        // A null name throws NullPointerException from valueOf here, where Bukkit's name lookup
        // returns null.
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(Locale.ROOT);
        if (filtered.startsWith("MINECRAFT:")) filtered = filtered.substring(10);
        return getMaterial(filtered.replaceAll("\\s+", "_").replaceAll("\\W", ""));
    }
}

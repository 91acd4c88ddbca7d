// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, COW, GUARDIAN, ARMOR_STAND, BLOCK_DISPLAY, ITEM_DISPLAY, ENDER_PEARL, ARROW, ITEM,
    LIGHTNING_BOLT, WITHER_SKELETON, SPECTRAL_ARROW
}

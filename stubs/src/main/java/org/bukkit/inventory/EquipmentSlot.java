// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}

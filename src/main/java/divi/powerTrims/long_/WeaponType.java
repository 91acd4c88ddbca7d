/*
 * Sorts item materials into the ability categories used for tool trims; fromMaterial matches name
 * suffixes or exact materials and returns null for everything else.
 */
package divi.powerTrims.long_;

import org.bukkit.Material;

public enum WeaponType {
    MELEE,
    RANGED,
    TRIDENT,
    SHIELD,
    TOOL;

    public static WeaponType fromMaterial(Material material) {
        if (material == null) {
            return null;
        } else {
            String name;
            // A pickaxe name ends in KAXE, not _AXE, so it falls through to TOOL rather than
            // MELEE.
            if (!(name = material.name()).endsWith("_SWORD") && !name.endsWith("_AXE")) {
                if (material != Material.BOW && material != Material.CROSSBOW) {
                    if (material == Material.TRIDENT) {
                        return TRIDENT;
                    } else if (material == Material.SHIELD) {
                        return SHIELD;
                    } else {
                        return !name.endsWith("_PICKAXE") && !name.endsWith("_SHOVEL") && !name.endsWith("_HOE") ? null : TOOL;
                    }
                } else {
                    return RANGED;
                }
            } else {
                return MELEE;
            }
        }
    }


}

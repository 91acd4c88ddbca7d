/*
 * Resolves Bukkit attribute constants once, at class initialisation, by trying several names so
 * the same code finds them whichever naming the server uses. Static shortcuts then read those
 * attributes from an entity. Max health, attack damage and movement speed are required, while
 * scale is optional and yields null when the server has none.
 */
package divi.powerTrims.byte_;

import org.bukkit.attribute.Attributable;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;

public final class AttributeAccess {
    /**
     * If none of the names resolves, the thrown IllegalStateException fails initialisation of this
     * class, so every later use of it fails too.
     */
    private static final Attribute MAX_HEALTH = requireAttribute("max_health", "MAX_HEALTH", "GENERIC_MAX_HEALTH");
    private static final Attribute ATTACK_DAMAGE = requireAttribute("attack_damage", "ATTACK_DAMAGE",
            "GENERIC_ATTACK_DAMAGE");
    private static final Attribute MOVEMENT_SPEED = requireAttribute("movement_speed", "MOVEMENT_SPEED",
            "GENERIC_MOVEMENT_SPEED");
    private static final Attribute SCALE = findAttribute("SCALE", "GENERIC_SCALE");

    public static AttributeInstance maxHealth(Attributable attributable) {
        return attributable.getAttribute(MAX_HEALTH);
    }

    public static AttributeInstance attackDamage(Attributable attributable) {
        return attributable.getAttribute(ATTACK_DAMAGE);
    }

    public static AttributeInstance movementSpeed(Attributable attributable) {
        return attributable.getAttribute(MOVEMENT_SPEED);
    }

    public static AttributeInstance scale(Attributable attributable) {
        // Returns null both when the server has no scale attribute and when the entity has no
        // instance of it.
        return SCALE == null ? null : attributable.getAttribute(SCALE);
    }

    // Max health attribute value, falling back to current health when the attribute is absent
    public static double maxHealthOf(LivingEntity entity) {
        AttributeInstance maxHealth = maxHealth(entity);
        return maxHealth != null ? maxHealth.getValue() : entity.getHealth();
    }

    /**
     * The logical name only labels the error message; it is never passed to valueOf.
     */
    private static Attribute requireAttribute(String logicalName, String... candidates) {
        Attribute attribute = findAttribute(candidates);
        if (attribute != null) {
            return attribute;
        }
        throw new IllegalStateException("Missing required Bukkit attribute '" + logicalName + "'");
    }

    // Tries each enum constant name in turn, since attribute names differ across server versions
    private static Attribute findAttribute(String... candidates) {
        for (String candidate : candidates) {
            try {
                return Attribute.valueOf(candidate);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }
}

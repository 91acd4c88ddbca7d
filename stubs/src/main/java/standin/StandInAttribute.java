// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public final class StandInAttribute implements AttributeInstance {
    private final StandInLivingEntity owner;
    private final Attribute attribute;
    private double base;

    StandInAttribute(StandInLivingEntity owner, Attribute attribute, double base) {
        this.owner = owner;
        this.attribute = attribute;
        this.base = base;
    }

    @Override
    public double getBaseValue() {
        return base;
    }

    @Override
    public void setBaseValue(double value) {
        base = value;
        if (attribute == Attribute.GENERIC_MAX_HEALTH) owner.clampHealth();
    }

    @Override
    public double getValue() {
        // Returns the bare base value, unlike Bukkit, where getValue also applies the attribute's
        // modifiers.
        return base;
    }

    @Override
    public String toString() {
        return attribute + "=" + getValue() + (getValue() != base ? " (base " + base + ")" : "");
    }
}

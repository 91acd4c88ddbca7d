// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();

    void setBaseValue(double value);

    double getValue();
}

// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public interface Display extends Entity {
    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    void setInterpolationDuration(int duration);

    void setInterpolationDelay(int ticks);

    void setTeleportDuration(int duration);

    void setViewRange(float range);

    void setDisplayWidth(float width);

    void setDisplayHeight(float height);

    void setBillboard(Billboard billboard);

    void setBrightness(Brightness brightness);

    void setGlowColorOverride(Color color);

    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    /**
     * Unlike Bukkit's Brightness, this has no getters or equals, so equal light levels still
     * compare unequal.
     */
    class Brightness {
        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
                throw new IllegalArgumentException("Light level out of range 0-15");
            }
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }
    }
}

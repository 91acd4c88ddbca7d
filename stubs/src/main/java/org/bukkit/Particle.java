// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit;

public enum Particle {
    BLOCK, BUBBLE_COLUMN_UP, BUBBLE_POP, COMPOSTER, DRIPPING_WATER, DUST, DUST_COLOR_TRANSITION, ENCHANT, END_ROD,
    EXPLOSION, EXPLOSION_EMITTER, FALLING_DUST, FALLING_SPORE_BLOSSOM, FALLING_WATER, HAPPY_VILLAGER, HEART, LAVA,
    SCULK_CHARGE_POP, SCULK_SOUL, SMOKE, SOUL_FIRE_FLAME, SPLASH, SPORE_BLOSSOM_AIR, SWEEP_ATTACK, WITCH;

    public static class DustOptions {
        private final Color color;
        private final float size;

        /**
         * Takes a null color; Bukkit's DustOptions rejects one.
         */
        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        @Override
        public String toString() {
            return "dust " + color + " size " + size;
        }
    }

    public static class DustTransition extends DustOptions {
        private final Color toColor;

        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
            this.toColor = toColor;
        }

        @Override
        public String toString() {
            return super.toString() + " to " + toColor;
        }
    }
}

// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack>, Cloneable {
    RecipeChoice clone();

    @Override
    boolean test(ItemStack itemStack);

    class MaterialChoice implements RecipeChoice {
        private List<Material> choices;

        public MaterialChoice(Material... choices) {
            this(Arrays.asList(choices));
        }

        public MaterialChoice(List<Material> choices) {
            if (choices == null || choices.isEmpty()) throw new IllegalArgumentException("Must have at least one choice");
            for (Material m : choices) {
                if (m == null || m.isAir()) throw new IllegalArgumentException("Cannot have empty/air choice");
            }
            this.choices = new ArrayList<>(choices);
        }

        @Override
        public boolean test(ItemStack t) {
            // A null stack gives false here, unlike Bukkit, whose test calls getType on it and so
            // throws NullPointerException.
            return t != null && choices.contains(t.getType());
        }

        @Override
        public MaterialChoice clone() {
            try {
                MaterialChoice c = (MaterialChoice) super.clone();
                c.choices = new ArrayList<>(choices);
                return c;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public String toString() {
            return "MaterialChoice" + choices;
        }
    }
}

// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;

public class StandInBlockData implements BlockData {
    private final Material material;

    StandInBlockData(Material material) {
        this.material = material;
    }

    public static BlockData create(Material material) {
        if (!material.isBlock()) throw new IllegalArgumentException(material + " is not a block");
        // Only WATER gets Levelled data in this stub, whereas in Bukkit LAVA also gets Levelled
        // block data.
        return material == Material.WATER ? new Fluid(material) : new StandInBlockData(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    String asString() {
        return material.getKey().toString();
    }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockData d && o.getClass() == getClass() && ((StandInBlockData) d).asString().equals(asString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(asString());
    }

    @Override
    public String toString() {
        return asString();
    }

    static final class Fluid extends StandInBlockData implements Levelled {
        private int level;

        Fluid(Material material) {
            super(material);
        }

        @Override
        public void setLevel(int level) {
            if (level < 0 || level > 15) throw new IllegalArgumentException("level out of range: " + level);
            this.level = level;
        }

        @Override
        String asString() {
            return getMaterial().getKey() + "[level=" + level + "]";
        }

        @Override
        public Fluid clone() {
            return (Fluid) super.clone();
        }
    }
}

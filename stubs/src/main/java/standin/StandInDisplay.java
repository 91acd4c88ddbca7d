// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class StandInDisplay extends StandInEntity implements Display {
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDuration;
    private int interpolationDelay;
    private int teleportDuration;
    private float viewRange = 1;
    private float displayWidth;
    private float displayHeight;
    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;
    private Color glowColorOverride;

    StandInDisplay(StandInWorld world, Location location, EntityType type) {
        super(world, location, type);
        gravity = false;
    }

    @Override
    boolean hasPhysics() {
        return false;
    }

    @Override
    double width() {
        return 0;
    }

    @Override
    public double getHeight() {
        return 0;
    }

    @Override
    public Transformation getTransformation() {
        return new Transformation(new Vector3f(transformation.getTranslation()), new Quaternionf(transformation.getLeftRotation()),
                new Vector3f(transformation.getScale()), new Quaternionf(transformation.getRightRotation()));
    }

    @Override
    public void setTransformation(Transformation transformation) {
        this.transformation = new Transformation(new Vector3f(transformation.getTranslation()), new Quaternionf(transformation.getLeftRotation()),
                new Vector3f(transformation.getScale()), new Quaternionf(transformation.getRightRotation()));
    }

    @Override
    public void setInterpolationDuration(int duration) {
        interpolationDuration = duration;
    }

    @Override
    public void setInterpolationDelay(int ticks) {
        interpolationDelay = ticks;
    }

    @Override
    public void setTeleportDuration(int duration) {
        if (duration < 0 || duration > 59) throw new IllegalArgumentException("duration must be between 0-59");
        teleportDuration = duration;
    }

    @Override
    public void setViewRange(float range) {
        viewRange = range;
    }

    @Override
    public void setDisplayWidth(float width) {
        displayWidth = width;
    }

    @Override
    public void setDisplayHeight(float height) {
        displayHeight = height;
    }

    @Override
    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }

    @Override
    public void setGlowColorOverride(Color color) {
        glowColorOverride = color;
    }

    String describe() {
        Vector3f t = transformation.getTranslation(), sc = transformation.getScale();
        return String.format("translation %.2f,%.2f,%.2f scale %.2f,%.2f,%.2f", t.x, t.y, t.z, sc.x, sc.y, sc.z);
    }

    static final class Blocks extends StandInDisplay implements BlockDisplay {
        private BlockData block = Material.AIR.createBlockData();

        Blocks(StandInWorld world, Location location) {
            super(world, location, EntityType.BLOCK_DISPLAY);
        }

        @Override
        public void setBlock(BlockData block) {
            this.block = block.clone();
        }

        @Override
        public String toString() {
            return super.toString() + " showing " + block + " " + describe();
        }
    }

    static final class Items extends StandInDisplay implements ItemDisplay {
        private ItemStack item;
        private ItemDisplayTransform transform = ItemDisplayTransform.NONE;

        Items(StandInWorld world, Location location) {
            super(world, location, EntityType.ITEM_DISPLAY);
        }

        @Override
        public ItemStack getItemStack() {
            return item == null ? new ItemStack(Material.AIR) : item.clone();
        }

        @Override
        public void setItemStack(ItemStack item) {
            this.item = item == null ? null : item.clone();
        }

        @Override
        public void setItemDisplayTransform(ItemDisplayTransform transform) {
            this.transform = transform;
        }

        @Override
        public String toString() {
            return super.toString() + " showing " + StandInItemMeta.describe(item) + " " + describe();
        }
    }
}

// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInItem extends StandInEntity implements Item {
    private final ItemStack stack;

    StandInItem(StandInWorld world, Location location, ItemStack stack) {
        super(world, location, EntityType.ITEM);
        this.stack = stack;
    }

    @Override
    double width() {
        return 0.25;
    }

    @Override
    public double getHeight() {
        return 0.25;
    }

    @Override
    public String toString() {
        return super.toString() + " " + StandInItemMeta.describe(stack);
    }
}

// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.SmithingInventory;

public final class StandInSmithingInventory extends StandInInventory implements SmithingInventory {
    StandInSmithingInventory(InventoryHolder holder, String title) {
        super(holder, InventoryType.SMITHING, 4, title);
    }
}

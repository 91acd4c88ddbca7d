// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    Collection<? extends Player> getOnlinePlayers();

    // The online player with that name, else the one whose name starts with it.
    Player getPlayer(String name);

    Player getPlayer(UUID id);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

    BlockData createBlockData(Material material, Consumer<? super BlockData> consumer);

    boolean addRecipe(Recipe recipe);

    boolean removeRecipe(NamespacedKey key);
}

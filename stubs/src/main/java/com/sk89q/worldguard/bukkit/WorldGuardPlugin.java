// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.registry.SimpleFlagRegistry;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInWorldGuard;

// The WorldGuard plug-in: sets up the platform at load and closes the flag registry at enable.
public class WorldGuardPlugin extends JavaPlugin {

    public static WorldGuardPlugin inst() {
        return (WorldGuardPlugin) Bukkit.getPluginManager().getPlugin("WorldGuard");
    }

    @Override
    public void onLoad() {
        WorldGuard.getInstance().setPlatform(new StandInWorldGuard());
    }

    @Override
    public void onEnable() {
        ((SimpleFlagRegistry) WorldGuard.getInstance().getFlagRegistry()).setInitialized(true);
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer() {
        };
    }
}

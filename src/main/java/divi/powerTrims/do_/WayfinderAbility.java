package divi.powerTrims.do_;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Wayfinder: Marker. The first cast marks where the caster stands; the next one teleports the
 * caster back there from any distance and starts the cooldown.
 */
public class WayfinderAbility extends if_ {

    private final Map<UUID, Location> marks = new HashMap<>();

    /** Builds the ability on the plug-in's shared services. */
    public WayfinderAbility(JavaPlugin plugin, divi.powerTrims.if_.true_ checker, divi.powerTrims.case_.if_ config,
                            divi.powerTrims.if_.if_ castHandler, divi.powerTrims.if_.null_ gate) {
        super(plugin, checker, config, castHandler, gate);
    }

    @Override
    public TrimPattern if__4() {
        return TrimPattern.WAYFINDER;
    }

    @Override
    public String do__4() {
        return "Wayfinder";
    }

    /** Marks the location, or returns to the mark, when canCast allows. */
    public void cast(Player player) {
        if (!canCast(player)) return;
        Location mark = marks.remove(player.getUniqueId());
        if (mark == null) {
            marks.put(player.getUniqueId(), player.getLocation());
            divi.powerTrims.if_.goto_.if__3(player, "Location marked. Cast again to return to it.");
            return;
        }
        player.teleport(mark);
        divi.powerTrims.if_.goto_.if__3(player, "Returned to your marked location.");
        checker.if__5(player, if__4(), config.byte__2("wayfinder.primary.cooldown"), true);
    }
}

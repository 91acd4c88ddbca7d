package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Wayfinder: Marker. The first cast marks where the caster stands; the next one teleports the
 * caster back there from any distance and starts the cooldown.
 */
public class WayfinderAbility extends PowerBase {

    private final Map<UUID, Location> marks = new HashMap<>();

    public WayfinderAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Wayfinder");
    }

    /** Marks the location (no cooldown yet), or returns to the mark. */
    @Override
    protected boolean activate(Player player) {
        Location mark = marks.remove(player.getUniqueId());
        if (mark == null) {
            marks.put(player.getUniqueId(), player.getLocation());
            Messages.send(player, "Location marked. Cast again to return to it.");
            return false;
        }
        player.teleport(mark);
        Messages.send(player, "Returned to your marked location.");
        return true;
    }
}

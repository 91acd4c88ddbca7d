package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/**
 * Wayfinder: Marker. The first cast marks where the caster stands; the next one teleports the
 * caster back there from any distance and starts the cooldown. Passive fast sneak: a wearer of the
 * full set sneaks at walking speed.
 */
public class WayfinderAbility extends PowerBase {

    private final Map<UUID, Location> marks = new HashMap<>();

    public WayfinderAbility(PowerTrimss plugin, divi.powerTrims.if_.if_ castHandler, divi.powerTrims.if_.null_ gate) {
        super(plugin, castHandler, gate, "Wayfinder");
    }

    /** Marks the location (no cooldown yet), or returns to the mark. */
    @Override
    protected boolean activate(Player player) {
        Location mark = marks.remove(player.getUniqueId());
        if (mark == null) {
            marks.put(player.getUniqueId(), player.getLocation());
            divi.powerTrims.if_.goto_.if__3(player, "Location marked. Cast again to return to it.");
            return false;
        }
        player.teleport(mark);
        divi.powerTrims.if_.goto_.if__3(player, "Returned to your marked location.");
        return true;
    }

    /** The passive: each time a player starts sneaking, walking speed with the full set, else the usual 0.3. */
    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        if (!event.isSneaking()) return;
        boolean fast = config.if__5(key()) && divi.powerTrims.if_.try_.if__4(player, if__4());
        player.getAttribute(Attribute.PLAYER_SNEAKING_SPEED).setBaseValue(fast ? 1.0 : 0.3);
    }
}

// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    EntityType getType();

    boolean teleport(Location location);

    void setRotation(float yaw, float pitch);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    double getHeight();

    boolean isOnGround();

    boolean isValid();

    boolean isDead();

    void remove();

    List<Entity> getNearbyEntities(double x, double y, double z);

    void setFallDistance(float distance);

    void setFreezeTicks(int ticks);

    void setGlowing(boolean flag);
    boolean isGlowing();

    void setGravity(boolean gravity);

    boolean hasGravity();

    void setSilent(boolean flag);

    void setInvulnerable(boolean flag);

    void setCustomName(String name);

    void setCustomNameVisible(boolean flag);
}

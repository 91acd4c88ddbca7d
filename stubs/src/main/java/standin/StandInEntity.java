// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

public abstract class StandInEntity implements Entity {
    protected final StandInWorld world;
    protected Location location;
    protected Vector velocity = new Vector(0, 0, 0);
    private final UUID uuid = UUID.randomUUID();
    private final int id;
    private final EntityType type;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    protected boolean removed;
    protected boolean dead;
    protected boolean onGround;
    protected float fallDistance;
    private int freezeTicks;
    private boolean glowing;
    protected boolean gravity = true;
    private boolean silent;
    protected boolean invulnerable;
    private String customName;
    private boolean customNameVisible;

    protected StandInEntity(StandInWorld world, Location location, EntityType type) {
        this.world = world;
        this.location = world.at(location);
        this.type = type;
        this.id = world.nextEntityId();
        this.onGround = standingOnGround(this.location);
    }

    StandInServer server() {
        return world.server;
    }

    void call(Event event) {
        world.server.getPluginManager().callEvent(event);
    }

    double width() {
        return 0.6;
    }

    @Override
    public double getHeight() {
        return 1.8;
    }

    double[] box() {
        double w = width() / 2;
        return new double[] {location.getX() - w, location.getY(), location.getZ() - w,
                location.getX() + w, location.getY() + getHeight(), location.getZ() + w};
    }

    boolean hasPhysics() {
        return true;
    }

    public int getEntityId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public boolean teleport(Location to) {
        if (removed) return false;
        // Throws for any other world, unlike Bukkit, where teleport can move an entity between
        // worlds.
        if (to.getWorld() != null && to.getWorld() != world) throw new IllegalArgumentException("Only one world: " + world.getName());
        location = world.at(to);
        onGround = standingOnGround(location);
        return true;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        if (!Double.isFinite(velocity.getX()) || !Double.isFinite(velocity.getY()) || !Double.isFinite(velocity.getZ())) {
            throw new IllegalArgumentException("Velocity not finite: " + velocity);
        }
        this.velocity = velocity.clone();
        if (velocity.getY() > 0) onGround = false;
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    @Override
    public boolean isValid() {
        return !removed && !dead;
    }

    @Override
    public boolean isDead() {
        return removed || dead;
    }

    @Override
    public void remove() {
        removed = true;
        world.remove(this);
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        double[] b = box();
        Location center = new Location(world, (b[0] + b[3]) / 2, (b[1] + b[4]) / 2, (b[2] + b[5]) / 2);
        List<Entity> result = new ArrayList<>();
        for (Entity e : world.getNearbyEntities(center, x + (b[3] - b[0]) / 2, y + (b[4] - b[1]) / 2, z + (b[5] - b[2]) / 2)) {
            if (e != this) result.add(e);
        }
        return result;
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    @Override
    public void setFreezeTicks(int ticks) {
        freezeTicks = Math.max(0, ticks);
    }

    @Override
    public void setGlowing(boolean flag) {
        glowing = flag;
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setSilent(boolean flag) {
        silent = flag;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        customNameVisible = flag;
    }

    public void setMetadata(String key, MetadataValue value) {
        // Replaces every stored value for the key, unlike Bukkit, which keeps one value per owning
        // plugin.
        List<MetadataValue> values = new ArrayList<>();
        values.add(value);
        metadata.put(key, values);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public void sendMessage(String message) {
    }

    public String getName() {
        // Falls back to the EntityType constant name such as ZOMBIE, whereas Bukkit gives the
        // entity's display name.
        return customName != null ? customName : type.name();
    }

    public boolean hasPermission(String name) {
        return false;
    }

    double groundBelow(double x, double y, double z) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        for (int by = (int) Math.floor(y - 1e-6); by >= -64; by--) {
            if (world.dataAt(bx, by, bz).getMaterial().isSolid()) return by + 1;
        }
        return Integer.MIN_VALUE;
    }

    boolean standingOnGround(Location at) {
        return Math.abs(groundBelow(at.getX(), at.getY() + 1e-3, at.getZ()) - at.getY()) < 1e-3;
    }

    void tick() {
        if (!hasPhysics()) return;
        boolean resting = onGround && Math.abs(velocity.getX()) < 0.003 && Math.abs(velocity.getZ()) < 0.003 && velocity.getY() <= 0;
        if (resting) {
            velocity = new Vector(0, 0, 0);
            return;
        }
        if (!gravity && velocity.lengthSquared() < 1e-7) return;
        Location from = location.clone();
        double nx = from.getX() + velocity.getX(), ny = from.getY() + velocity.getY(), nz = from.getZ() + velocity.getZ();
        double vx = velocity.getX(), vy = velocity.getY(), vz = velocity.getZ();
        // Only the one block at foot height in the target column stops horizontal motion here,
        // while the server collides the whole bounding box with every block it touches.
        if (world.dataAt((int) Math.floor(nx), (int) Math.floor(from.getY() + 0.01), (int) Math.floor(nz)).getMaterial().isSolid()) {
            nx = from.getX();
            nz = from.getZ();
            vx = 0;
            vz = 0;
        }
        double ground = groundBelow(nx, from.getY() + 1e-3, nz);
        boolean landed = vy <= 0 && ny <= ground;
        if (landed) ny = ground;
        Location to = new Location(world, nx, ny, nz, from.getYaw(), from.getPitch());
        if (!move(from, to)) {
            velocity = new Vector(0, 0, 0);
            return;
        }
        if (landed) {
            float fell = fallDistance + (float) Math.max(0, from.getY() - ny);
            fallDistance = 0;
            onGround = true;
            vy = 0;
            land(fell);
        } else {
            onGround = false;
            if (ny < from.getY()) fallDistance += (float) (from.getY() - ny);
            if (gravity) vy = (vy - 0.08) * 0.98;
        }
        double drag = onGround ? 0.546 : 0.91;
        velocity = new Vector(vx * drag, vy, vz * drag);
        if (ny < -128) remove();
    }

    boolean move(Location from, Location to) {
        location = to;
        return true;
    }

    void land(float fell) {
    }

    @Override
    public String toString() {
        return "#" + id + " " + type + (customName != null ? " '" + customName + "'" : "") + " at " + location;
    }
}

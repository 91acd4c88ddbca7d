// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private final Map<Attribute, StandInAttribute> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    protected double health;
    private boolean ai = true;
    private boolean collidable = true;
    private boolean removeWhenFarAway = true;
    private boolean invisible;

    StandInLivingEntity(StandInWorld world, Location location, EntityType type) {
        super(world, location, type);
        double[] defaults = switch (type) {
            case PLAYER -> new double[] {20, 0.1, 1};
            case GUARDIAN -> new double[] {30, 0.5, 6};
            case ZOMBIE -> new double[] {20, 0.23, 3};
            case SKELETON -> new double[] {20, 0.25, 2};
            case WITHER_SKELETON -> new double[] {20, 0.25, 8};
            case ARMOR_STAND -> new double[] {20, 0, -1};
            default -> new double[] {10, 0.2, -1};
        };
        // Only these attributes are registered, so getAttribute gives null for any other, such as
        // GENERIC_ARMOR. The server gives every living entity an armor attribute, among others.
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new StandInAttribute(this, Attribute.GENERIC_MAX_HEALTH, defaults[0]));
        attributes.put(Attribute.GENERIC_MOVEMENT_SPEED, new StandInAttribute(this, Attribute.GENERIC_MOVEMENT_SPEED, defaults[1]));
        if (defaults[2] >= 0) {
            attributes.put(Attribute.GENERIC_ATTACK_DAMAGE, new StandInAttribute(this, Attribute.GENERIC_ATTACK_DAMAGE, defaults[2]));
        }
        attributes.put(Attribute.GENERIC_SCALE, new StandInAttribute(this, Attribute.GENERIC_SCALE, 1));
        health = defaults[0];
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    Collection<StandInAttribute> attributes() {
        return attributes.values();
    }

    double maxHealth() {
        return attributes.get(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    void clampHealth() {
        if (health > maxHealth()) health = maxHealth();
    }

    @Override
    public double getHeight() {
        AttributeInstance scale = attributes.get(Attribute.GENERIC_SCALE);
        return (getType() == EntityType.GUARDIAN ? 0.85 : getType() == EntityType.ARMOR_STAND ? 1.975 : 1.8) * scale.getValue();
    }

    @Override
    double width() {
        return getType() == EntityType.GUARDIAN ? 0.85 : getType() == EntityType.ARMOR_STAND ? 0.5 : 0.6;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth()) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + maxHealth());
        }
        this.health = health;
        if (health <= 0 && !dead) die();
    }

    @Override
    public void damage(double amount, Entity source) {
        hurt(amount, source);
    }

    public boolean hurt(double amount, Entity source) {
        if (dead || removed || !canBeHurt()) return false;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this) : new EntityDamageByEntityEvent(source, this);
        call(event);
        if (event.isCancelled()) return false;
        // The given amount is applied as is: no armor reduction, and nothing read back from the
        // event. The server applies armor and uses whatever damage a listener sets on the event.
        applyDamage(amount);
        return true;
    }

    boolean canBeHurt() {
        return !invulnerable;
    }

    void applyDamage(double amount) {
        PotionEffect resistance = effects.get(PotionEffectType.RESISTANCE);
        if (resistance != null) amount *= Math.max(0, 1 - 0.2 * (resistance.getAmplifier() + 1));
        if (amount <= 0) return;
        health = Math.max(0, health - amount);
        if (health <= 0) die();
    }

    boolean heal(double amount) {
        if (dead || health >= maxHealth()) return false;
        EntityRegainHealthEvent event = new EntityRegainHealthEvent(this);
        call(event);
        if (event.isCancelled()) return false;
        // Heals by the given amount. On the server, listeners can change the amount regained
        // through the event.
        health = Math.min(maxHealth(), health + amount);
        return true;
    }

    /**
     * Death fires no EntityDeathEvent, drops nothing and removes the entity at once. The server
     * fires that event and drops the mob's loot.
     */
    void die() {
        dead = true;
        health = 0;
        clearEffects(true);
        server().print("[death] " + this);
        world.remove(this);
    }

    @Override
    void land(float fell) {
        if (fell > 3) hurt(Math.ceil(fell - 3), null);
    }

    @Override
    public Location getEyeLocation() {
        Location eye = getLocation();
        eye.setY(eye.getY() + getHeight() * 0.85);
        return eye;
    }

    @Override
    public boolean hasLineOfSight(Entity other) {
        if (other.getWorld() != world) return false;
        Location eye = getEyeLocation();
        Location target = other instanceof LivingEntity l ? l.getEyeLocation() : other.getLocation();
        Vector between = target.toVector().subtract(eye.toVector());
        double distance = between.length();
        if (distance < 1e-6) return true;
        return world.rayTraceBlocks(eye, between, distance, org.bukkit.FluidCollisionMode.NEVER) == null;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && (old.getDuration() < 0 || old.getDuration() >= effect.getDuration() && effect.getDuration() >= 0))) {
            return false;
        }
        EntityPotionEffectEvent event = new EntityPotionEffectEvent(this, effect.getType());
        call(event);
        if (event.isCancelled()) return false;
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        removeEffect(type, false);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    private void removeEffect(PotionEffectType type, boolean expired) {
        if (!effects.containsKey(type)) return;
        EntityPotionEffectEvent event = new EntityPotionEffectEvent(this, type);
        call(event);
        if (!event.isCancelled() || expired) effects.remove(type);
    }

    void clearEffects(boolean death) {
        for (PotionEffectType type : new ArrayList<>(effects.keySet())) removeEffect(type, death);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    void tick() {
        super.tick();
        if (dead || removed) return;
        for (PotionEffect effect : new ArrayList<>(effects.values())) {
            if (effects.get(effect.getType()) != effect) continue;
            int left = effect.getDuration();
            int amp = effect.getAmplifier();
            if (effect.getType() == PotionEffectType.REGENERATION && left % Math.max(1, 50 >> amp) == 0) {
                heal(1);
            } else if (effect.getType() == PotionEffectType.POISON && left % Math.max(1, 25 >> amp) == 0 && health > 1) {
                hurt(1, null);
            } else if (effect.getType() == PotionEffectType.WITHER && left % Math.max(1, 40 >> amp) == 0) {
                hurt(1, null);
            }
            if (dead) return;
            if (left < 0 || effects.get(effect.getType()) != effect) continue;
            if (left <= 1) {
                removeEffect(effect.getType(), true);
            } else {
                effects.put(effect.getType(), new PotionEffect(effect.getType(), left - 1, amp));
            }
        }
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
        removeWhenFarAway = remove;
    }

    @Override
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" health %.1f/%.1f", health, maxHealth());
    }
}

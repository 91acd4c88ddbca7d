/*
 * Runs the Tide trim's charge and ultimate cycle from Bukkit events, with all per-player data kept
 * in one TideUltState shared with TideEffects. Damage taken or dealt by a Tide-trimmed player adds
 * charge. Sneaking onto hotbar slot 0 at full charge marks the player active, schedules the end
 * task and hands the visuals to TideEffects with a callback that raises health and scale and
 * starts buff and guardian-heal timers. While active, sneaking onto slots 6 and 7 or swapping
 * hands casts three abilities, and the potion, guardian, quit and death handlers read that state
 * or end it. endUltimate and endAll undo it.
 */
package divi.powerTrims.void_.for_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimUltimateActivateEvent;
import divi.powerTrims.byte_.AttributeAccess;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.TrimHelper;
import divi.powerTrims.if_.TrustManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class TideListener implements Listener {
    private final JavaPlugin plugin;
    private final TrimConfig config;
    /**
     * Used for every isTrusted check: trusted players are spared from vortex, depth charge and
     * blessing debuffs, and only they get the blessing's ally heal.
     */
    final TrustManager teams;

    /**
     * Public and also handed to TideEffects in the constructor, so both objects read and write the
     * same charge, active, task, cooldown and guardian maps.
     */
    public final TideUltState state;
    /**
     * Passed to TrimHelper so that only trims matching this key count as a Tide trim.
     */
    private final NamespacedKey key;
    private final TideEffects effects;

    public TideListener(PowerTrimss plugin, TrimConfig config, TrustManager teams, NamespacedKey key) {
        this.plugin = plugin;
        this.config = config;
        this.teams = teams;
        // state must exist before effects, because TideEffects is built on this same instance.
        this.state = new TideUltState(config);
        this.key = key;
        this.effects = new TideEffects(plugin, state);
    }
    /**
     * When the plugin is a PowerTrimss, the check goes through TrimHelper.canUsePatternWithKey;
     * otherwise it only asks whether the armour carries the Tide pattern for the key.
     */
    private boolean hasTideTrim(Player player) {
        if (plugin instanceof PowerTrimss dpt) {
            return TrimHelper.canUsePatternWithKey(dpt, player, TrimPattern.TIDE, key);
        }
        return TrimHelper.hasTrimPatternForKey(player, TrimPattern.TIDE, key);
    }
    /**
     * MONITOR with ignoreCancelled means charge only comes from hits no listener cancelled. A
     * single event can charge two players: a Tide-trimmed victim gains chargePerHitTaken and a
     * Tide-trimmed attacker gains chargePerHitDealt.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Taking damage = charge boost (Tidal energy!)
        if (event.getEntity() instanceof Player player) {
            if (hasTideTrim(player)) {
                addCharge(player, state.chargePerHitTaken);
            }
        }
        // Dealing damage = charge (Tidal energy!)
        Player damager = null;
        // A projectile hit is credited to its shooter when the shooter is a player; any other
        // damager leaves damager null, so nothing is charged for dealing.
        if (event.getDamager() instanceof Player p) {
            damager = p;
        } else if (event.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player p) {
            damager = p;
        }
        if (damager != null && hasTideTrim(damager)) {
            addCharge(damager, state.chargePerHitDealt);
        }
    }
    /**
     * Charge never grows while the ultimate is active. It is capped at state.maxCharge: for
     * example, with a cap of 100, current 95 and amount 10, it is stored as 100.
     */
    private void addCharge(Player player, double amount) {
        if (state.activeUlts.contains(player.getUniqueId())) {
            return;
        }
        // A player with no entry yet starts from 0.0.
        double current = state.charges.getOrDefault(player.getUniqueId(), 0.0);
        double newVal = Math.min(state.maxCharge, current + amount);
        state.charges.put(player.getUniqueId(), newVal);
    }


    /**
     * Every branch needs the player to be sneaking: slot 0 starts the ultimate, and slots 6 and 7
     * cast abilities while it runs. The handler keeps the default priority and also sees events
     * that are already cancelled.
     */
    @EventHandler
    public void onSlotChange(PlayerItemHeldEvent event) {
        Player p = event.getPlayer();

        if (!p.isSneaking()) {
            return;
        }

        int newSlot = event.getNewSlot();
        UUID uuid = p.getUniqueId();
        // Read once before activation, so the event that starts the ultimate cannot also reach the
        // ability switch below; that event is on slot 0 anyway.
        boolean isModActive = state.activeUlts.contains(uuid);

        // Slot 0 is the first hotbar slot, which matches the "Shift+1" hint in getStatus.
        if (newSlot == 0 && !isModActive) {
            if (config.isAbilityEnabled("tide") && hasTideTrim(p)) {
                double charge = state.charges.getOrDefault(p.getUniqueId(), 0.0);

                // addCharge caps charge at maxCharge, so a full bar is exactly maxCharge.
                if (charge >= state.maxCharge) {
                    if (!state.activeUlts.contains(p.getUniqueId())) {
                        // When WorldGuard is enabled the region must allow the ultimate. Otherwise
                        // the else branch below runs the same activation without a region check.
                        if (Bukkit.getPluginManager().isPluginEnabled("WorldGuard")) {
                            if (!WorldGuardHook.isAllowed(p)) {
                                Messages.sendError(p, "Cannot use ultimate in this region.");
                            } else {
                                // The activation event is fired only after the region check
                                // passes, so a refused region never raises it.
                                if (activationCancelled(p)) return;
                                // activating is cleared again inside the callback, while activeUlts
                                // marks the ultimate as active until endUltimate. The health and
                                // location from before activation are kept, and the charge is
                                // spent by removing it.
                                state.activating.add(uuid);
                                state.activeUlts.add(uuid);

                                state.healthAtActivation.put(uuid, p.getHealth());
                                state.locationAtActivation.put(uuid, p.getLocation().clone());
                                // Removing the entry resets the bar, because getOrDefault reads a
                                // missing value as 0.0.
                                state.charges.remove(uuid);

                                // The lambda runs whenever effects.activate invokes it. Until then
                                // the player is already in activeUlts, so abilities and immunity
                                // already apply.
                                effects.activate(p, () -> {
                                    state.activating.remove(uuid);
                                    AttributeInstance healthAttr = AttributeAccess.maxHealth(p);
                                    if (healthAttr != null) healthAttr.setBaseValue(state.maxHealth);
                                    // The base max health is raised before health is set, so the
                                    // new health fits under the new maximum.
                                    p.setHealth(state.maxHealth);
                                    AttributeInstance scaleAttr = AttributeAccess.scale(p);
                                    if (scaleAttr != null) scaleAttr.setBaseValue(state.scaleMultiplier);

                                    // Every 20 ticks it reapplies 40-tick effects, so each refresh
                                    // lands before the last one runs out and the buffs never
                                    // lapse. The task stops itself and drops its own buffTasks
                                    // entry once the player leaves activeUlts or is no longer
                                    // valid.
                                    BukkitTask potTask = new BukkitRunnable() {
                                        public final void run() {
                                            if (!state.activeUlts.contains(uuid) || !p.isValid()) {
                                                cancel();
                                                state.buffTasks.remove(uuid);
                                                return;
                                            }

                                            // Amplifier 0 is level I; Dolphin's Grace below uses
                                            // amplifier 1, level II. The flags mean not ambient,
                                            // no particles, icon shown.
                                            p.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER, 40, 0, false, false, true));
                                            p.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 40, 1, false, false, true));
                                            p.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 40, 0, false, false, true));
                                            p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, 0, false, false, true));
                                        }
                                    }.runTaskTimer(plugin, 0L, 20L);
                                    state.buffTasks.put(uuid, potTask);

                                    // Every state.guardianHealIntervalTicks ticks, each valid
                                    // guardian heals state.guardianHealPerTick, capped at the base
                                    // max-health value. For example, 3 guardians at 2.0 each heal
                                    // 6.0. Invalid guardians are skipped and add nothing.
                                    BukkitTask healTask = new BukkitRunnable() {
                                        public final void run() {
                                            if (!state.activeUlts.contains(uuid) || !p.isValid()) {
                                                cancel();
                                                state.healTasks.remove(uuid);
                                                return;
                                            }

                                            // A missing or empty list means nothing heals on this
                                            // run, but the task keeps running and tries again at
                                            // the next interval.
                                            List<Guardian> guardians = state.guardians.get(uuid);
                                            if (guardians == null || guardians.isEmpty()) return;

                                            long healedCount = 0;

                                            for (Guardian g : guardians) {
                                                if (!g.isValid()) continue;

                                                healedCount++;
                                                // Each valid guardian is pointed at the caster on
                                                // every run. Hits from guardians tagged with
                                                // tideHealingGuardian metadata are cancelled in
                                                // onGuardianDamage.
                                                g.setTarget(p);
                                                g.getWorld().spawnParticle(Particle.HEART, g.getLocation().add(0, 0.5, 0), 1, 0.15, 0.15, 0.15, 0);
                                            }

                                            if (healedCount > 0) {
                                                AttributeInstance healthAttr = AttributeAccess.maxHealth(p);
                                                if (healthAttr != null) {
                                                    double healAmount = healedCount * state.guardianHealPerTick;
                                                    // The cap is the attribute's base value, not its
                                                    // modified value. Example: health 45, base 50, three
                                                    // guardians at 2.0 gives 51, stored as 50.
                                                    double newHealth = Math.min(p.getHealth() + healAmount, healthAttr.getBaseValue());
                                                    p.setHealth(newHealth);
                                                }
                                                p.getWorld().spawnParticle(Particle.HEART, p.getLocation().add(0, 1.2, 0), 2, 0.25, 0.25, 0.25, 0);
                                            }
                                        }
                                    }.runTaskTimer(plugin, state.guardianHealIntervalTicks, state.guardianHealIntervalTicks);
                                    state.healTasks.put(uuid, healTask);

                                    effects.startGuardianFollow(p);

                                    Messages.sendTagged(p, "Tide", ChatColor.DARK_AQUA, "** LEVIATHAN'S DOMINION **");
                                });

                                // The end timer starts at activation, not when the callback runs.
                                // state.durationSeconds is in seconds: 30 becomes 600 ticks.
                                BukkitTask task = new BukkitRunnable() {
                                    public final void run() {
                                        // endUltimate returns at once when the player is no longer
                                        // active, so this task does nothing if quit or death
                                        // already ended the ultimate.
                                        endUltimate(p);
                                    }
                                }.runTaskLater(plugin, state.durationSeconds * 20L);
                                // Kept under the player's id in endTasks.
                                state.endTasks.put(uuid, task);
                                // Cancelling the held-item change leaves the hotbar selection
                                // where it was.
                                event.setCancelled(true); // Скасовуємо обробку події “в руці”
                            }
                        } else {
                            // This branch repeats every activation step above without the region
                            // check, so a change to one branch needs the same change in the other.
                            if (activationCancelled(p)) return;
                            state.activating.add(uuid);
                            state.activeUlts.add(uuid);

                            state.healthAtActivation.put(uuid, p.getHealth());
                            state.locationAtActivation.put(uuid, p.getLocation().clone());
                            state.charges.remove(uuid);

                            effects.activate(p, () -> {
                                state.activating.remove(uuid);
                                AttributeInstance healthAttr = AttributeAccess.maxHealth(p);
                                if (healthAttr != null) healthAttr.setBaseValue(state.maxHealth);
                                p.setHealth(state.maxHealth);
                                AttributeInstance scaleAttr = AttributeAccess.scale(p);
                                if (scaleAttr != null) scaleAttr.setBaseValue(state.scaleMultiplier);

                                // Same 20-tick refresh of 40-tick buffs as in the WorldGuard
                                // branch.
                                BukkitTask potTask = new BukkitRunnable() {
                                    public final void run() {
                                        if (!state.activeUlts.contains(uuid) || !p.isValid()) {
                                            cancel();
                                            state.buffTasks.remove(uuid);
                                            return;
                                        }

                                        p.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER, 40, 0, false, false, true));
                                        p.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 40, 1, false, false, true));
                                        p.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 40, 0, false, false, true));
                                        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, 0, false, false, true));
                                    }
                                }.runTaskTimer(plugin, 0L, 20L);
                                state.buffTasks.put(uuid, potTask);

                                // Same guardian heal as in the WorldGuard branch: the first run
                                // comes after one interval, and healing is capped at the base max
                                // health.
                                BukkitTask healTask = new BukkitRunnable() {
                                    public final void run() {
                                        if (!state.activeUlts.contains(uuid) || !p.isValid()) {
                                            cancel();
                                            state.healTasks.remove(uuid);
                                            return;
                                        }

                                        List<Guardian> guardians = state.guardians.get(uuid);
                                        if (guardians == null || guardians.isEmpty()) return;

                                        long healedCount = 0;

                                        for (Guardian g : guardians) {
                                            if (!g.isValid()) continue;

                                            healedCount++;
                                            g.setTarget(p);
                                            g.getWorld().spawnParticle(Particle.HEART, g.getLocation().add(0, 0.5, 0), 1, 0.15, 0.15, 0.15, 0);
                                        }

                                        if (healedCount > 0) {
                                            AttributeInstance healthAttr = AttributeAccess.maxHealth(p);
                                            if (healthAttr != null) {
                                                double healAmount = healedCount * state.guardianHealPerTick;
                                                double newHealth = Math.min(p.getHealth() + healAmount, healthAttr.getBaseValue());
                                                p.setHealth(newHealth);
                                            }
                                            p.getWorld().spawnParticle(Particle.HEART, p.getLocation().add(0, 1.2, 0), 2, 0.25, 0.25, 0.25, 0);
                                        }
                                    }
                                }.runTaskTimer(plugin, state.guardianHealIntervalTicks, state.guardianHealIntervalTicks);
                                state.healTasks.put(uuid, healTask);

                                effects.startGuardianFollow(p);

                                Messages.sendTagged(p, "Tide", ChatColor.DARK_AQUA, "** LEVIATHAN'S DOMINION **");
                            });

                            // Ends the ultimate after state.durationSeconds converted to ticks,
                            // counted from activation.
                            BukkitTask task = new BukkitRunnable() {
                                public final void run() {
                                    endUltimate(p);
                                }
                            }.runTaskLater(plugin, state.durationSeconds * 20L);
                            state.endTasks.put(uuid, task);
                            event.setCancelled(true); // Скасовуємо обробку події “в руці”
                        }
                    }
                }
            }
        }

        // Abilities still need sneaking, because of the return at the top of the handler.
        if (isModActive) {
            switch (newSlot) {
                // The slot change is cancelled before the cooldown check, so the selection stays
                // put even when the cast is refused.
                case 6 -> {
                    event.setCancelled(true);
                    UUID id = p.getUniqueId();
                    // Cooldown maps store a wall-clock end time in milliseconds, written by
                    // setCooldown.
                    if (isOnCooldown(state.vortexCooldowns, id)) {
                        Messages.sendError(p, "Maelstrom Vortex on cooldown!");
                        return;
                    }

                    Location startLocation = p.getLocation().clone();

                    effects.showWhirlpool(p);

                    // Runs every 2 ticks and adds 2 to ticks, so state.vortexDurationTicks is a
                    // duration in ticks. The pull is centred on where the caster stood at cast
                    // time, not on where the caster is now.
                    state.vortexTasks.put(id, new BukkitRunnable() {
                        private int ticks = 0;
                        public void run() {
                            // Pulling continues only while all three conditions hold. Once any of
                            // them fails the task moves to the final burst on that run.
                            if (ticks < state.vortexDurationTicks && p.isValid() && state.activeUlts.contains(id)) {

                                // getNearbyEntities takes half-extents on each axis, so the area
                                // is a box reaching vortexRadius out from the centre, not a
                                // sphere.
                                startLocation.getWorld().getNearbyEntities(startLocation,
                                        state.vortexRadius, state.vortexRadius, state.vortexRadius).forEach(e -> {
                                    if (e instanceof LivingEntity le && !le.equals(p)) {
                                        // Players that teams.isTrusted matches with the caster are
                                        // never pulled or damaged.
                                        if (le instanceof Player tp && teams.isTrusted(p.getUniqueId(), tp.getUniqueId())) return;

                                        // Points from the entity to the centre, scaled to
                                        // vortexPullStrength. The vertical part is then replaced
                                        // by a small 0.05 lift.
                                        Vector pull = startLocation.toVector().subtract(le.getLocation().toVector()).normalize().multiply(state.vortexPullStrength);
                                        pull.setY(0.05);
                                        // setVelocity replaces the entity's motion on every run
                                        // instead of adding to it.
                                        le.setVelocity(pull);
                                    }
                                });
                                ticks += 2;
                            } else {
                                // The burst needs a valid caster but not an active ultimate, so a
                                // vortex that outlives the ultimate still ends with the burst.
                                if (p.isValid()) {
                                    // The burst reaches only a fixed 2.5 blocks out from the
                                    // centre, tighter than the pull area.
                                    startLocation.getWorld().getNearbyEntities(startLocation, 2.5, 2.5, 2.5).forEach(e -> {
                                        if (e instanceof LivingEntity le && !le.equals(p)) {
                                            if (le instanceof Player tp) {
                                                if (teams.isTrusted(p.getUniqueId(), tp.getUniqueId())) return;
                                            }
                                            // The caster is passed as the damage source.
                                            le.damage(state.vortexDamage, p);
                                            // Amplifier 1 gives Slowness II for
                                            // state.vortexSlownessTicks.
                                            le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, state.vortexSlownessTicks, 1, false, false, true));
                                        }
                                    });
                                }
                                // The entry is removed before the task cancels itself, so
                                // vortexTasks only holds vortices that are still running.
                                state.vortexTasks.remove(id);
                                cancel();
                            }
                        }
                    }.runTaskTimer(plugin, 0, 2));
                    // The cooldown starts at cast time, not when the vortex ends.
                    setCooldown(state.vortexCooldowns, id, state.vortexCooldownTicks);
                    Messages.sendTagged(p, "Tide", ChatColor.AQUA, "Maelstrom Vortex!");
                }
                // The slot change is cancelled first, as for slot 6.
                case 7 -> {
                    event.setCancelled(true);
                    UUID id = p.getUniqueId();
                    if (isOnCooldown(state.depthChargeCooldowns, id)) {
                        Messages.sendError(p, "Depth Charge on cooldown!");
                        return;
                    }

                    // The ray starts at the eyes, so the charge follows the crosshair.
                    Location launchPoint = p.getEyeLocation().clone();
                    Vector direction = launchPoint.getDirection().normalize();

                    // A ray 0.5 wide that skips the caster and trusted players, so untrusted
                    // living entities are the only ones it can stop on.
                    RayTraceResult entityHit = p.getWorld().rayTraceEntities(launchPoint, direction, state.depthChargeRange, 0.5, e ->
                            e instanceof LivingEntity le && !le.equals(p) && (!(le instanceof Player tp) || !teams.isTrusted(p.getUniqueId(), tp.getUniqueId()))
                    );

                    // With FluidCollisionMode.ALWAYS, a water or lava surface stops the ray like a
                    // solid block.
                    RayTraceResult blockHit = p.getWorld().rayTraceBlocks(launchPoint, direction, state.depthChargeRange, FluidCollisionMode.ALWAYS);

                    LivingEntity hitEntity = (entityHit != null && entityHit.getHitEntity() instanceof LivingEntity living) ? living : null;
                    Location hitLocation;
                    // A missing hit counts as Double.MAX_VALUE, so whichever trace did hit wins
                    // the comparison below.
                    double entityDist = (entityHit != null && entityHit.getHitPosition() != null) ? launchPoint.toVector().distance(entityHit.getHitPosition()) : Double.MAX_VALUE;
                    double blockDist = (blockHit != null && blockHit.getHitPosition() != null) ? launchPoint.toVector().distance(blockHit.getHitPosition()) : Double.MAX_VALUE;

                    // An entity is chosen only when it is strictly nearer than the block. At equal
                    // distance the block wins.
                    if (entityDist < blockDist && entityHit != null && entityHit.getHitPosition() != null) {
                        hitLocation = entityHit.getHitPosition().toLocation(p.getWorld());
                    } else if (blockHit != null && blockHit.getHitPosition() != null) {
                        // A nearer block stops the charge, so an entity behind it is not followed.
                        hitLocation = blockHit.getHitPosition().toLocation(p.getWorld());
                        hitEntity = null;
                    } else {
                        // With no hit at all, the charge lands at full range state.depthChargeRange
                        // along the aim. multiply changes direction in place, and direction is not
                        // read afterwards.
                        hitLocation = launchPoint.clone().add(direction.multiply(state.depthChargeRange));
                        hitEntity = null;
                    }

                    // Copies that never change after this point, so the lambda below can capture
                    // them.
                    LivingEntity finalHitEntity = hitEntity;
                    Location finalHitLocation = hitLocation.clone();

                    p.getWorld().playSound(p.getLocation(), Sound.ENTITY_GENERIC_SPLASH, 1.0f, 1.5f);

                    // The blast runs when TideEffects invokes the callback, not at launch.
                    effects.shootBubble(launchPoint, finalHitLocation, () -> {
                        Location hitCenter = finalHitLocation.clone();
                        // If the struck entity is still alive when the callback runs, the blast
                        // centres at half its height where it now stands. Otherwise it uses the
                        // point recorded at launch.
                        if (finalHitEntity != null && finalHitEntity.isValid() && !finalHitEntity.isDead()) {
                            hitCenter = finalHitEntity.getLocation().add(0, finalHitEntity.getHeight() * 0.5, 0);
                        }
                        // hitCenter may be reassigned above, so this unchanging copy is what the
                        // inner lambda captures.
                        Location blastCenter = hitCenter;

                        hitCenter.getWorld().getNearbyEntities(blastCenter, state.depthChargeRadius, state.depthChargeRadius, state.depthChargeRadius).forEach(e -> {
                            if (e instanceof LivingEntity le && !le.equals(p)) {
                                if (le instanceof Player tp && teams.isTrusted(p.getUniqueId(), tp.getUniqueId())) return;

                                // Damage is attributed to the caster. The slowness after it is
                                // Slowness II, lasting state.depthChargeFatigueTicks.
                                le.damage(state.depthChargeDamage, p);
                                le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, state.depthChargeFatigueTicks, 1, false, false, true));
                                // Knockback points away from the blast centre at strength 0.8,
                                // with a fixed 0.4 upward part.
                                Vector velocity = le.getLocation().toVector().subtract(blastCenter.toVector()).normalize().multiply(0.8);
                                velocity.setY(0.4);
                                le.setVelocity(velocity);
                            }
                        });
                    });
                    // The cooldown starts at launch, before the bubble lands.
                    setCooldown(state.depthChargeCooldowns, id, state.depthChargeCooldownTicks);
                    Messages.sendTagged(p, "Tide", ChatColor.DARK_AQUA, "Depth Charge launched!");
                }
            }
        }
    }

    /**
     * Fires TrimUltimateActivateEvent; true when a listener cancelled it, which stops the
     * activation.
     */
    private boolean activationCancelled(Player p) {
        TrimUltimateActivateEvent activateEvent = new TrimUltimateActivateEvent(p, TrimPattern.TIDE, "Tide");
        Bukkit.getPluginManager().callEvent(activateEvent);
        return activateEvent.isCancelled();
    }

    /**
     * Only checks that the ultimate is active; sneaking is not needed. Offhand swaps are cancelled
     * for the whole ultimate, including while the blessing is on cooldown.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player p = event.getPlayer();

        if (!state.activeUlts.contains(p.getUniqueId())) {
            return;
        }
        event.setCancelled(true);
        UUID id = p.getUniqueId();
        if (isOnCooldown(state.blessingCooldowns, id)) {
            Messages.sendError(p, "Guardian's Blessing on cooldown!");
            return;
        }

        effects.healPulse(p);

        AttributeInstance healthAttr = AttributeAccess.maxHealth(p);
        // Without a max-health attribute, the health scale serves as the cap instead.
        double maxHP = (healthAttr != null) ? healthAttr.getBaseValue() : p.getHealthScale();
        // Example: health 30, blessingSelfHeal 8, cap 40 gives 38; with health 35 the result is
        // capped at 40.
        double newHealth = Math.min(p.getHealth() + state.blessingSelfHeal, maxHP);
        p.setHealth(newHealth);
        // The caster gets Regeneration II, since amplifier 1 is level II; allies below get level
        // I.
        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, state.blessingRegenTicks, 1, false, false, true));

        // Allies heal half as much: a self heal of 8 gives them 4.
        double allyHealAmount = state.blessingSelfHeal * 0.5;

        // Only players that teams.isTrusted matches with the caster are healed. An ally without a
        // max-health attribute gets neither the heal nor the regeneration.
        p.getWorld().getNearbyEntities(p.getLocation(), state.blessingRadius, state.blessingRadius, state.blessingRadius).forEach(e -> {
            if (e instanceof Player ally && !e.equals(p)) {

                if (!teams.isTrusted(p.getUniqueId(), ally.getUniqueId())) return;

                AttributeInstance allyHealthAttr = AttributeAccess.maxHealth(ally);
                if (allyHealthAttr == null) return;

                double allyMaxHP = allyHealthAttr.getBaseValue();
                double allyNewHealth = Math.min(ally.getHealth() + allyHealAmount, allyMaxHP);
                ally.setHealth(allyNewHealth);

                ally.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, state.blessingRegenTicks, 0, false, false, true));
                ally.getWorld().spawnParticle(Particle.HEART, ally.getLocation().add(0, 1.8, 0), 6, 0.5, 0.5, 0.5, 0.0);
            }
        });

        // A second scan of the same box debuffs every living entity except the caster and trusted
        // players, so mobs are hit as well as untrusted players.
        p.getWorld().getNearbyEntities(p.getLocation(), state.blessingRadius, state.blessingRadius, state.blessingRadius).forEach(e -> {
            if (e instanceof LivingEntity le && !e.equals(p)) {
                if (le instanceof Player other && teams.isTrusted(p.getUniqueId(), other.getUniqueId())) return;

                le.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, state.blessingWeaknessTicks, 0, false, false, true));
                // This slowness has a fixed 40-tick length, unlike the weakness, which is read
                // from state.
                le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0, false, false, true));
                le.getWorld().spawnParticle(Particle.DUST_COLOR_TRANSITION,
                        le.getLocation().add(0, le.getHeight() * 0.6, 0), 8, 0.3, 0.3, 0.3, 0.0,
                        new Particle.DustTransition(Color.TEAL, Color.AQUA, 1.3f));
            }
        });
        setCooldown(state.blessingCooldowns, id, state.blessingCooldownTicks);
        Messages.sendTagged(p, "Tide", ChatColor.AQUA, "Guardian's Blessing!");
    }

    /**
     * The guard means calling this twice, or for a player who never activated, does nothing.
     */
    public void endUltimate(Player p) {
        UUID id = p.getUniqueId();
        if (!state.activeUlts.contains(id)) return;

        // restore runs while the player's entries are still in state, and clearPlayer removes them
        // afterwards.
        effects.restore(id);

        state.clearPlayer(id);

        AttributeInstance healthAttr = AttributeAccess.maxHealth(p);
        // Max health and scale go back to fixed values of 20.0 and 1.0; the health stored at
        // activation is not read here.
        if (healthAttr != null) healthAttr.setBaseValue(20.0D);
        AttributeInstance scaleAttr = AttributeAccess.scale(p);
        if (scaleAttr != null) scaleAttr.setBaseValue(1.0D);

        p.getWorld().playSound(p.getLocation(), Sound.BLOCK_CONDUIT_DEACTIVATE, 1.0f, 0.5f);
        Messages.sendTagged(p, "Tide", ChatColor.GRAY, "Leviathan's dominion faded.");
    }

    /**
     * Ends every running ultimate when the plug-in is disabled. The water goes back at once,
     * because the gradual restore is a task and no task runs after disable.
     */
    public void endAll() {
        // Only online players are covered.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Taking the map out of state first means endUltimate runs without it, and the blocks
            // are then written back directly.
            Map<Location, BlockData> blocks = state.changedBlocks.remove(p.getUniqueId());
            endUltimate(p);
            if (blocks != null) blocks.forEach((location, data) -> {
                // A block is restored only if its current type passes TideEffects.isReplaceable.
                // Passing false to setBlockData skips physics updates.
                if (TideEffects.isReplaceable(location.getBlock().getType())) location.getBlock().setBlockData(data, false);
            });
        }
    }

    /**
     * Cancels every hit from a guardian carrying tideHealingGuardian metadata, whoever it strikes.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onGuardianDamage(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Guardian g) {
            if (g.hasMetadata("tideHealingGuardian")) {
                event.setCancelled(true);
            }
        }
    }

    // --- Tide Immunity ---
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTideUserPotion(EntityPotionEffectEvent event) {
        if (event.getEntity() instanceof Player p) {
            if (!state.activeUlts.contains(p.getUniqueId())) return;

            PotionEffectType modifiedType = event.getModifiedType();
            // The event can report no modified type; that case is let through.
            if (modifiedType == null) return;

            if (modifiedType.equals(PotionEffectType.MINING_FATIGUE) || modifiedType.equals(PotionEffectType.SLOWNESS) || modifiedType.equals(PotionEffectType.WEAKNESS)) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Both handlers can call endUltimate for players who never activated, because it returns early
     * for them.
     */
    @EventHandler public void onQuit(PlayerQuitEvent event) { endUltimate(event.getPlayer()); }
    @EventHandler public void onDeath(PlayerDeathEvent event) { endUltimate(event.getEntity()); }

    /**
     * A1, A2 and A3 are the vortex, depth charge and blessing cooldowns, in that order. Outside
     * the ultimate it shows the charge.
     */
    public String getStatus(Player p) {
        UUID id = p.getUniqueId();
        if (state.activeUlts.contains(id)) {
            long now = System.currentTimeMillis();
            return ChatColor.AQUA + "Leviathan: " + ChatColor.DARK_AQUA + "ACTIVE" + ChatColor.DARK_GRAY + " | " +
                    formatCooldown("A1", state.vortexCooldowns.get(id), now) + ChatColor.DARK_GRAY + " | " +
                    formatCooldown("A2", state.depthChargeCooldowns.get(id), now) + ChatColor.DARK_GRAY + " | " +
                    formatCooldown("A3", state.blessingCooldowns.get(id), now);
        }

        if (hasTideTrim(p)) {
            double charge = state.charges.getOrDefault(id, 0.0);
            if (charge >= state.maxCharge) return ChatColor.AQUA + "Ult Ready " + ChatColor.GRAY + "(Shift+1)";
            // The percentage is truncated, not rounded: charge 37.9 of 100 shows 37%.
            int pct = (int) ((charge / state.maxCharge) * 100);
            return ChatColor.DARK_AQUA + "Tidal Charge: " + ChatColor.AQUA + pct + "%";
        }
        // A player with no Tide trim and no active ultimate gets an empty string.
        return "";
    }

    private static String formatCooldown(String name, Long until, long now) {
        // No entry, or an end time already reached, reads as ready.
        if (until == null || now >= until) return ChatColor.GREEN + name + ": READY";
        // The remaining milliseconds are shown as seconds to one decimal: 2340 ms shows as 2.3s.
        return ChatColor.YELLOW + name + ": " + ChatColor.RED + String.format("%.1f", (until - now) / 1000.0) + "s";
    }
    private static boolean isOnCooldown(Map<UUID, Long> map, UUID id) {
        // The test is strict, so a cooldown ends at the exact millisecond stored.
        if (map.containsKey(id) && map.get(id) > System.currentTimeMillis()) return true;
        return false;
    }
    private static void setCooldown(Map<UUID, Long> map, UUID id, int ticks) {
        // Ticks become wall-clock time at 50 ms per tick: 400 ticks is 20000 ms. Server lag does
        // not stretch the cooldown.
        map.put(id, System.currentTimeMillis() + ((long) ticks * 50));
    }

}

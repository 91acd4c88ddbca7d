/*
 * Runs the coast trim's ultimate. Hits dealt and taken build charge, and at full charge a sneaking
 * player who switches to hotbar slot 0 enters a timed form with raised max health and scale. While
 * in the form, sneaking switches to slots 6, 7 and 8 cast a trident strike, a channeled beam and a
 * dash, and swapping hands also dashes; each ability keeps a wall-clock cooldown in a state map.
 * Per-player data lives in state, which the task classes read and change through this listener.
 * The trident strike locks every online player in cinematicPlayers until endStrike releases them,
 * and endUltimate undoes the form on expiry, quit, death or clearPlayer.
 */
package divi.powerTrims.void_.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimUltimateActivateEvent;
import divi.powerTrims.byte_.AttributeAccess;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.if_.AntiCheatCompat;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.TrimHelper;
import divi.powerTrims.if_.TrustManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class CoastListener implements Listener {

    private final JavaPlugin plugin;
    private final TrimConfig config;
    /**
     * Every targeting and damage path below asks this, so the abilities skip the caster's trusted
     * players.
     */
    final TrustManager guard;
    public final CoastUltState state;
    private final NamespacedKey key;
    final CoastEffects fx;

    /**
     * Concurrent set of players locked by a trident strike: at cast it receives every online
     * player, and endStrike empties it. Membership blocks movement, slot changes, hand swaps,
     * interaction, drops, inventory clicks and all damage to or by them.
     */
    final Set<UUID> cinematicPlayers = ConcurrentHashMap.newKeySet();
    /**
     * The point that locked players are turned toward; null means no strike is running, and
     * TridentCinematicTask ends the strike when it sees null.
     */
    Location strikeTarget;
    /**
     * One strike task per listener, not per caster, so a new strike from anyone cancels the
     * cinematic already running.
     */
    private BukkitTask strikeTask;

    public CoastListener(PowerTrimss plugin, TrimConfig config, TrustManager guard, NamespacedKey key) {
        this.plugin = plugin;
        this.config = config;
        this.guard = guard;
        this.state = new CoastUltState(config);
        this.key = key;
        this.fx = new CoastEffects(plugin, state);
    }

    /**
     * Checks for the coast trim through TrimHelper, using the PowerTrimss overload when the plugin
     * is a PowerTrimss.
     */
    private boolean hasCoastTrim(Player player) {
        return (plugin instanceof PowerTrimss powerTrimss)
                ? TrimHelper.canUsePatternWithKey(powerTrimss, player, TrimPattern.COAST, key)
                : TrimHelper.hasTrimPatternForKey(player, TrimPattern.COAST, key);
    }

    /**
     * MONITOR with ignoreCancelled means only hits that survived every other handler build charge.
     * The victim gains state.chargePerHitTaken and the attacker gains state.chargePerHitDealt. A
     * projectile counts for the player who shot it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Player player && hasCoastTrim(player)) {
            // There is no trust check here, so hits between trusted players still build charge.
            addCharge(player, state.chargePerHitTaken);
        }
        Player attacker = null;
        // Projectile hits count for a player shooter; other shooters and non-player damagers give
        // no charge.
        if (event.getDamager() instanceof Player player) {
            attacker = player;
        } else if (event.getDamager() instanceof Projectile projectile
                && projectile.getShooter() instanceof Player shooter) {
            attacker = shooter;
        }
        if (attacker != null && hasCoastTrim(attacker)) {
            addCharge(attacker, state.chargePerHitDealt);
        }
    }

    /**
     * Charge is capped at state.maxCharge and does not change while the form is active. Example:
     * cap 100, current 95, amount 10 stores 100.
     */
    private void addCharge(Player player, double amount) {
        if (state.active.contains(player.getUniqueId())) {
            return;
        }
        // A player with no entry starts from 0.
        double current = state.charges.getOrDefault(player.getUniqueId(), 0.0);
        double updated = Math.min(state.maxCharge, current + amount);
        state.charges.put(player.getUniqueId(), updated);
    }

    /**
     * A null id tears everything down: the running strike and every active form. Online players
     * get the full endUltimate reset. Offline players only get state.clearPlayer, since there is no
     * Player to reset.
     */
    public final void clearPlayer(UUID playerId) {
        if (playerId == null) {
            // This also releases every player still locked by a strike.
            endStrike();
            for (UUID tracked : state.active) {
                Player player = Bukkit.getPlayer(tracked);
                if (player != null) {
                    endUltimate(player);
                } else {
                    state.clearPlayer(tracked);
                }
            }
            state.active.clear();
            return;
        }

        Player player = Bukkit.getPlayer(playerId);
        if (player != null) {
            endUltimate(player);
        } else {
            state.clearPlayer(playerId);
        }
    }

    @EventHandler
    public void onSlotChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Locked players cannot change slot at all.
        if (isCinematic(player)) {
            event.setCancelled(true);
            return;
        }

        // Every ability key needs sneaking; a plain slot change goes through untouched.
        if (!player.isSneaking()) {
            return;
        }
        // Bukkit numbers hotbar slots 0 to 8, so slot 0 is the 1 key, shown as Shift+1 in the
        // action bar, and slots 6 to 8 are keys 7 to 9.
        int slot = event.getNewSlot();
        // Read before activation, so the change that starts the form does not also reach the
        // ability switch below.
        boolean inUltimate = state.active.contains(player.getUniqueId());

        if (slot == 0 && !inUltimate) {
            if (config.isAbilityEnabled("coast") && hasCoastTrim(player)) {
                double charge = state.charges.getOrDefault(player.getUniqueId(), 0.0);
                if (charge >= state.maxCharge && !state.active.contains(player.getUniqueId())) {
                    // The region check applies only when WorldGuard is enabled.
                    if (!Bukkit.getPluginManager().isPluginEnabled("WorldGuard")
                            || WorldGuardHook.isAllowed(player)) {
                        TrimUltimateActivateEvent activateEvent = new TrimUltimateActivateEvent(player, TrimPattern.COAST, "Coast");
                        Bukkit.getPluginManager().callEvent(activateEvent);
                        // A cancelled activation changes nothing and leaves the slot change
                        // uncancelled.
                        if (activateEvent.isCancelled()) return;
                        UUID playerId = player.getUniqueId();
                        // Marked active before fx.activate, so addCharge stops at once and the
                        // ability slots work whether or not the callback has run yet.
                        state.active.add(playerId);
                        // Recorded before the callback raises health to state.maxHealth.
                        state.healthAtActivation.put(playerId, player.getHealth());
                        fx.activate(player, () -> {
                            AttributeInstance hp = AttributeAccess.maxHealth(player);
                            if (hp != null) {
                                hp.setBaseValue(state.maxHealth);
                            }
                            // Health is set only after the base max has risen, because Bukkit
                            // rejects health above the current maximum.
                            player.setHealth(state.maxHealth);
                            AttributeInstance scaleAttr = AttributeAccess.scale(player);
                            if (scaleAttr != null) {
                                scaleAttr.setBaseValue(state.scaleMultiplier);
                            }
                            // Runs every 20 ticks; the task cancels itself once the player is no
                            // longer active.
                            BukkitTask aura = new DeityFormTask(this, playerId, player).runTaskTimer(plugin, 0L, 20L);
                            state.deityFormTasks.put(playerId, aura);
                            Messages.sendTagged(player, "Coast", ChatColor.DARK_AQUA, "** TIDAL DEITY FORM **");
                        });
                        // Scheduled here rather than in the callback, so the state.durationSeconds
                        // seconds count from activation. Seconds times 20 gives ticks, e.g. 30 s is
                        // 600 ticks.
                        state.endTasks.put(playerId,
                                new UltimateEndTask(this, player)
                                        .runTaskLater(plugin, state.durationSeconds * 20L));
                        // Cancelling keeps the player on their previous slot.
                        event.setCancelled(true);
                    } else {
                        Messages.sendError(player, "Cannot use ultimate in this region.");
                    }
                }
            }
        }

        if (inUltimate) {
            switch (slot) {
                case 6 -> {
                    event.setCancelled(true);
                    UUID playerId = player.getUniqueId();
                    // Cooldowns hold an absolute wall-clock time in milliseconds, so server lag
                    // does not stretch them.
                    if (onCooldown(state.tridentReady, playerId)) {
                        Messages.sendError(player, "Trident on cooldown!");
                        return;
                    }
                    // LINE AIMING (Look Direction Target)
                    Location eye = player.getEyeLocation();
                    Vector direction = eye.getDirection();
                    // Both traces reach 20 blocks and the nearer hit wins, so an entity behind a
                    // wall is not chosen. The entity trace skips players that guard.isTrusted
                    // reports for the caster. FluidCollisionMode.ALWAYS lets the block trace stop
                    // on any fluid.
                    RayTraceResult entityHit = player.getWorld().rayTraceEntities(
                            eye,
                            direction,
                            20.0,
                            0.6,
                            entity -> (entity instanceof LivingEntity living)
                                    && !living.equals(player)
                                    && !(living instanceof Player target && guard.isTrusted(player.getUniqueId(), target.getUniqueId())));

                    RayTraceResult blockHit = player.getWorld().rayTraceBlocks(eye, direction, 20.0, FluidCollisionMode.ALWAYS);
                    Location targetLocation = null;
                    double entityDistance = Double.MAX_VALUE;
                    // A hit without a position keeps its distance at Double.MAX_VALUE.
                    if (entityHit != null && entityHit.getHitPosition() != null) {
                        entityDistance = eye.toVector().distance(entityHit.getHitPosition());
                    }
                    double blockDistance = Double.MAX_VALUE;
                    if (blockHit != null && blockHit.getHitPosition() != null) {
                        blockDistance = eye.toVector().distance(blockHit.getHitPosition());
                    }
                    // Ties go to the block. With neither hit, both distances stay at
                    // Double.MAX_VALUE, fall to the else branch and leave targetLocation null.
                    if (entityDistance < blockDistance) {
                        if (entityHit != null && entityHit.getHitPosition() != null) {
                            targetLocation = entityHit.getHitPosition().toLocation(player.getWorld());
                        }
                    } else if (blockHit != null && blockHit.getHitPosition() != null) {
                        targetLocation = blockHit.getHitPosition().toLocation(player.getWorld());
                    }
                    if (targetLocation == null) {
                        Messages.sendError(player, "Look at a block or target to strike!");
                        return;
                    }
                    // TridentCinematicTask runs this many ticks plus 2 before it ends the strike
                    // itself.
                    int duration = fx.animationTicks();
                    Location capturedTarget = targetLocation;
                    // Clears any strike still running, since there is only one strikeTask and one
                    // strikeTarget.
                    endStrike();
                    strikeTarget = capturedTarget.clone();
                    // Every online player, the caster included, is locked for the cinematic.
                    Bukkit.getOnlinePlayers().forEach(target -> cinematicPlayers.add(target.getUniqueId()));
                    strikeTask = new TridentCinematicTask(this, duration).runTaskTimer(plugin, 0L, 1L);
                    // fx.dropTrident gets setStrikeTarget so it can move the point players face,
                    // while the impact uses capturedTarget. endStrike comes first in the callback
                    // because the cinematic handlers cancel all damage to or by locked players.
                    fx.dropTrident(targetLocation, this::setStrikeTarget, () -> {
                        endStrike();
                        // getNearbyEntities takes half-sizes, so this is a box reaching
                        // state.tridentRadius in each direction, not a sphere; the caster and
                        // trusted players are skipped.
                        capturedTarget.getWorld().getNearbyEntities(
                                capturedTarget,
                                state.tridentRadius,
                                state.tridentRadius,
                                state.tridentRadius)
                                .forEach(entity -> {
                                    if (entity instanceof LivingEntity target && !target.equals(player)) {
                                        if (target instanceof Player hitPlayer
                                                && guard.isTrusted(player.getUniqueId(), hitPlayer.getUniqueId())) {
                                            return;
                                        }
                                        target.damage(state.tridentDamage, player);
                                        if (target instanceof Player victim) {
                                            // Players get the 1.2 value through
                                            // AntiCheatCompat.verticalBoost. Other entities have
                                            // their velocity replaced with straight up, dropping
                                            // any horizontal motion.
                                            AntiCheatCompat.verticalBoost(plugin, victim, 1.2, "coast_ult_trident_strike", 16);
                                        } else {
                                            target.setVelocity(new Vector(0, 1.2, 0));
                                        }
                                    }
                                });
                    });
                    // The cooldown starts at cast, not at impact. state.tridentCooldownTicks is in
                    // ticks of 50 ms.
                    setCooldown(state.tridentReady, playerId, state.tridentCooldownTicks);
                }
                case 7 -> {
                    event.setCancelled(true);
                    UUID playerId = player.getUniqueId();
                    if (onCooldown(state.beamReady, playerId)) {
                        Messages.sendError(player, "Beam on cooldown!");
                        return;
                    }
                    // Uses the same range, ray size and filter as findTarget, so the first pick
                    // matches what later runs would pick.
                    RayTraceResult result = player.getWorld().rayTraceEntities(
                            player.getEyeLocation(),
                            player.getEyeLocation().getDirection(),
                            state.beamRange,
                            0.8,
                            entity -> canTarget(player, entity));
                    if (result != null && result.getHitEntity() != null) {
                        // canTarget admits only living entities, so the cast holds.
                        LivingEntity target = (LivingEntity) result.getHitEntity();
                        // The beam cooldown is not set here; ChannelBeamTask.endBeam sets it when
                        // the channel ends.
                        state.beamTasks.put(playerId,
                                new ChannelBeamTask(this, target, player, playerId)
                                        .runTaskTimer(plugin, 0L, 1L));
                    } else {
                        Messages.sendError(player, "No target in range!");
                    }
                }
                case 8 -> {
                    event.setCancelled(true);
                    dash(player);
                }
                // Other slots pass through uncancelled.
                default -> {
                }
            }
        }
    }

    /**
     * Does nothing for a player not in the form, so quit, death, the end task and clearPlayer(UUID)
     * can all call it. Base max health and scale go back to fixed 20.0 and 1.0.
     */
    void endUltimate(Player player) {
        UUID playerId = player.getUniqueId();
        if (!state.active.contains(playerId)) {
            return;
        }

        state.clearPlayer(playerId);

        AttributeInstance hp = AttributeAccess.maxHealth(player);
        if (hp != null) {
            hp.setBaseValue(20.0);
        }
        AttributeInstance scaleAttr = AttributeAccess.scale(player);
        if (scaleAttr != null) {
            scaleAttr.setBaseValue(1.0);
        }

        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_CONDUIT_DEACTIVATE, 1.0f, 0.5f);
        Messages.sendTagged(player, "Coast", ChatColor.GRAY, "Tidal form dissipated.");
    }

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (isCinematic(player)) {
            event.setCancelled(true);
            return;
        }

        // Outside the form the swap goes through as normal; inside it the swap becomes a dash.
        if (!state.active.contains(player.getUniqueId())) {
            return;
        }
        event.setCancelled(true);
        dash(player);
    }

    /**
     * Launches the player along their aim, then for up to 11 ticks damages nearby living entities,
     * each at most once. The cooldown starts at once, not when the dash ends.
     */
    private void dash(Player player) {
        UUID playerId = player.getUniqueId();
        if (onCooldown(state.dashReady, playerId)) {
            Messages.sendError(player, "Dash on cooldown!");
            return;
        }
        // Push along the aim at state.dashVelocity blocks per tick, e.g. 2.0 looking level gives
        // (0, 0, 2) facing south.
        Vector velocity = player.getEyeLocation().getDirection().normalize().multiply(state.dashVelocity);
        AntiCheatCompat.launchVelocity(plugin, player, velocity, "coast_ult_dash", 20);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0f, 1.0f);
        Set<UUID> hitEntities = new HashSet<>();
        final UUID id = player.getUniqueId();
        BukkitTask task = new BukkitRunnable() {
            private int ticks = 0;

            @Override
            public void run() {
                // Ends after 11 runs, or earlier once the player is grounded. Grounding is ignored
                // for the first 4 runs so the launch can leave the ground first.
                if (ticks > 10 || (ticks > 3 && player.isOnGround())) {
                    state.dashTasks.remove(id);
                    cancel();
                    return;
                }
                player.getWorld().spawnParticle(Particle.SPLASH, player.getLocation(), 10, 0.5, 0.5, 0.5, 0.1);
                // These are half-sizes, so this is a 3 by 3 by 3 box around the player.
                player.getNearbyEntities(1.5, 1.5, 1.5).forEach(entity -> {
                    if (entity instanceof LivingEntity target && !target.equals(player)) {
                        if (hitEntities.contains(target.getUniqueId())) {
                            return;
                        }
                        if (target instanceof Player hitPlayer
                                && guard.isTrusted(player.getUniqueId(), hitPlayer.getUniqueId())) {
                            return;
                        }
                        target.damage(state.dashDamage, player);
                        hitEntities.add(target.getUniqueId());
                    }
                });
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
        state.dashTasks.put(id, task);
        setCooldown(state.dashReady, playerId, state.dashCooldownTicks);
    }

    private static boolean onCooldown(Map<UUID, Long> map, UUID playerId) {
        // A player with no entry has never used the ability and is ready.
        if (!map.containsKey(playerId)) {
            return false;
        }
        return map.get(playerId) > System.currentTimeMillis();
    }

    static void setCooldown(Map<UUID, Long> map, UUID playerId, int ticks) {
        // Ticks become milliseconds at 50 each, and the long literal keeps the product from
        // overflowing int. Example: 200 ticks gives now plus 10,000 ms.
        map.put(playerId, System.currentTimeMillis() + (ticks * 50L));
    }

    /**
     * Admits living entities other than the caster, and admits players only if the caster does not
     * trust them.
     */
    private boolean canTarget(Player player, Entity entity) {
        if (!(entity instanceof LivingEntity target) || target.equals(player)) {
            return false;
        }
        return !(target instanceof Player hitPlayer)
                || !guard.isTrusted(player.getUniqueId(), hitPlayer.getUniqueId());
    }

    /**
     * A fresh hit on the aim line always replaces the current target. Otherwise the current target
     * is kept only while it is alive, in the same world, within state.beamRange and inside the aim
     * cone. Null makes the beam count a missed tick.
     */
    LivingEntity findTarget(Player player, LivingEntity current) {
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection();

        RayTraceResult lineHit = player.getWorld().rayTraceEntities(
                eye,
                direction,
                state.beamRange,
                0.8,
                entity -> canTarget(player, entity));

        if (lineHit != null && lineHit.getHitEntity() instanceof LivingEntity hitTarget) {
            return hitTarget;
        }
        if (current == null || !current.isValid() || current.isDead()) {
            return null;
        }
        if (!current.getWorld().equals(player.getWorld())) {
            return null;
        }
        // Squared distances skip a square root; the range is measured from the eye to the target's
        // feet.
        if (current.getLocation().distanceSquared(eye) > state.beamRange * state.beamRange) {
            return null;
        }
        Vector toTarget = current.getLocation().add(0, current.getHeight() * 0.6, 0).toVector()
                .subtract(eye.toVector());
        // With the target at the eye the direction is undefined, so the target is kept without an
        // angle check.
        if (toTarget.lengthSquared() < 0.0001) {
            return current;
        }
        double angle = Math.toDegrees(direction.angle(toTarget.normalize()));
        // The cone half-angle is at least 28°, otherwise state.beamAngleTolerance + 14, e.g. 20
        // gives 34°.
        if (angle <= Math.max(28.0, (state.beamAngleTolerance) + 14.0)) {
            return current;
        }
        return null;
    }

    /**
     * Null is ignored so the last point stays; cloning means later changes to the caller's
     * location do not move it.
     */
    private void setStrikeTarget(Location location) {
        if (location != null) {
            this.strikeTarget = location.clone();
        }
    }

    /**
     * Can be called with no strike running. It clears freeze ticks and removes slowness and jump
     * boost from every locked player still online, including any such effects from other sources,
     * then empties the set and the target.
     */
    void endStrike() {
        if (strikeTask != null) {
            strikeTask.cancel();
            strikeTask = null;
        }
        // Offline players are only dropped from the set.
        for (UUID playerId : cinematicPlayers) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                player.setFreezeTicks(0);
                player.removePotionEffect(PotionEffectType.SLOWNESS);
                player.removePotionEffect(PotionEffectType.JUMP_BOOST);
            }
        }
        cinematicPlayers.clear();
        strikeTarget = null;
    }

    private boolean isCinematic(Player player) {
        return cinematicPlayers.contains(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicMove(PlayerMoveEvent event) {
        if (!isCinematic(event.getPlayer()) || event.getTo() == null) {
            return;
        }
        Location from = event.getFrom();
        Location to = event.getTo();
        // Pure turning passes. Any change of position is pinned back to from, while the new yaw
        // and pitch are kept.
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) {
            return;
        }
        Location locked = from.clone();
        locked.setYaw(to.getYaw());
        locked.setPitch(to.getPitch());
        event.setTo(locked);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicInteract(PlayerInteractEvent event) {
        if (isCinematic(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicInteractEntity(PlayerInteractEntityEvent event) {
        if (isCinematic(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicDrop(PlayerDropItemEvent event) {
        if (isCinematic(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player && isCinematic(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && isCinematic(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTridentCinematicCombat(EntityDamageByEntityEvent event) {
        // Unlike the handler above, this also stops locked players from hurting others, mobs
        // included.
        if (event.getDamager() instanceof Player player && isCinematic(player)) {
            event.setCancelled(true);
            return;
        }
        if (event.getEntity() instanceof Player player && isCinematic(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removed here because endStrike only reaches players Bukkit still finds online.
        cinematicPlayers.remove(event.getPlayer().getUniqueId());
        endUltimate(event.getPlayer());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        endUltimate(event.getEntity());
    }

    /**
     * Returns one of three lines: the form and its three cooldowns, the charge or a ready notice
     * for coast-trim holders, or an empty string.
     */
    public String actionBarText(Player player) {
        UUID playerId = player.getUniqueId();
        if (state.active.contains(playerId)) {
            long now = System.currentTimeMillis();
            String title = ChatColor.AQUA + "Deity Form: " + ChatColor.DARK_AQUA + "ACTIVE";

            String t1 = cooldownText("A1", state.tridentReady.get(playerId), now);
            String t2 = cooldownText("A2", state.beamReady.get(playerId), now);
            String t3 = cooldownText("A3", state.dashReady.get(playerId), now);

            return title + ChatColor.DARK_GRAY + " | " + t1 + ChatColor.DARK_GRAY + " | " + t2 + ChatColor.DARK_GRAY
                    + " | " + t3;
        }
        if (hasCoastTrim(player)) {
            double current = state.charges.getOrDefault(playerId, 0.0);
            if (current >= state.maxCharge) {
                return ChatColor.AQUA + "Ult Ready " + ChatColor.GRAY + "(Shift+1)";
            }
            // The percentage is truncated, e.g. 37.9 of 100 shows 37%. A maxCharge of 0 never
            // reaches here, since any charge of 0 or more meets it above.
            int percent = (int) ((current / state.maxCharge) * 100);
            return ChatColor.DARK_AQUA + "Tidal Charge: " + ChatColor.AQUA + percent + "%";
        }
        return "";
    }

    private static String cooldownText(String label, Long readyAt, long now) {
        // No entry or a time already passed shows READY; otherwise the seconds left are shown to
        // one decimal, e.g. 2,340 ms shows 2.3s.
        if (readyAt == null || now >= readyAt) {
            return ChatColor.GREEN + label + ": READY";
        }
        long remainingMs = readyAt - now;
        return ChatColor.YELLOW + label + ": " + ChatColor.RED + String.format("%.1f", remainingMs / 1000.0) + "s";
    }
}

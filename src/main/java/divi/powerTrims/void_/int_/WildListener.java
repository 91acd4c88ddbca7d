/*
 * Runs the Wild trim ultimate for Bukkit players. Sneaking onto hotbar slot 0 hands a qualifying
 * player to a WildActivation. startForm raises max health and scale, marks the player active and
 * starts two repeating tasks: one rebuilds the caster's tethered set and root displays every 4
 * ticks, and the other ends the form after durationSeconds. While active, sneaking onto slots 6, 7
 * and 8 casts Slam, Trap and Toxin on the current tethered set, each gated by a per-caster
 * timestamp map and a cooldown in WildUltState. The event handlers block pearls, chorus fruit and
 * those teleports for active, activating or tethered players, and cancel all damage while
 * activating; endForm and clearPlayer undo the attribute changes, cage blocks and displays, all
 * held in the shared WildUltState keyed by player UUID.
 */
package divi.powerTrims.void_.int_;

import com.jeff_media.armorequipevent.ArmorEquipEvent;
import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimUltimateActivateEvent;
import divi.powerTrims.byte_.AttributeAccess;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.if_.AntiCheatCompat;
import divi.powerTrims.if_.TrimHelper;
import divi.powerTrims.if_.TrustManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class WildListener implements Listener {
   /**
    * Owner of every task scheduled here and the plugin passed to AntiCheatCompat; the constructor
    * stores the PowerTrimss it receives.
    */
   final JavaPlugin plugin;
   /**
    * Public so other code can read the same sets and maps; every lookup in this class keys them by
    * player UUID, and per-player cleanup ends in state.clearPlayer.
    */
   public final WildUltState state;
   /**
    * Built in the constructor with this listener, the key and the same state; onHotbarChange calls
    * its activate method.
    */
   private final WildActivation ability;
   /**
    * Passed to both TrimHelper checks in hasWildTrim.
    */
   private final NamespacedKey key;
   /**
    * Checked for null before each use in the tether task, where a null manager means no pair is
    * excluded as trusted.
    */
   final TrustManager trustManager;
   /**
    * Read only through isAbilityEnabled("wild") before activation; the slot abilities do not
    * consult it.
    */
   private final TrimConfig config;

   /**
    * The activation object receives this listener before key, trustManager and config are
    * assigned, so anything it read from those fields during its own construction would still be
    * null.
    */
   public WildListener(PowerTrimss plugin, NamespacedKey key, WildUltState state, TrustManager trustManager, TrimConfig config) {
      this.plugin = plugin;
      this.state = state;
      this.ability = new WildActivation(plugin, this, state, key);
      this.key = key;
      this.trustManager = trustManager;
      this.config = config;
   }

   /**
    * This checks the Wild trim through the TrimHelper helpers using this listener's key.
    */
   private boolean hasWildTrim(Player player) {
      // canUsePatternWithKey gets the plugin instance along with the player, pattern and key,
      // while hasTrimPatternForKey takes only player, pattern and key; since the constructor
      // stores a PowerTrimss, the first branch is taken for any non-null plugin.
      if (this.plugin instanceof PowerTrimss) {
         PowerTrimss powerTrims = (PowerTrimss)this.plugin;
         return TrimHelper.canUsePatternWithKey(powerTrims, player, TrimPattern.WILD, this.key);
      } else {
         return TrimHelper.hasTrimPatternForKey(player, TrimPattern.WILD, this.key);
      }
   }

   @EventHandler
   public void onPlayerQuit(PlayerQuitEvent event) {
      // clearPlayer itself decides between ending an active form through endForm and plain cleanup
      // of tethers, cages and displays.
      this.clearPlayer(event.getPlayer().getUniqueId());
   }

   @EventHandler
   public void onPlayerDeath(PlayerDeathEvent event) {
      Player player = event.getEntity();
      // Death during the activation stops it before the form starts.
      this.state.activating.remove(player.getUniqueId());
      // Passing false only drops the fading chat line; endForm still restores attributes and plays
      // its sound and particles at the death spot.
      if (this.state.active.contains(player.getUniqueId())) {
         this.endForm(player, false);
      }
   }

   @EventHandler(
           priority = EventPriority.HIGH
   )
   public void onDamage(EntityDamageEvent event) {
      // Runs at HIGH priority and only ever sets cancelled to true, so it never undoes another
      // listener's cancellation.
      Entity entity = event.getEntity();
      if (entity instanceof Player) {
         Player player = (Player)entity;
         // While in activating, a player takes no damage of any kind.
         if (this.state.activating.contains(player.getUniqueId())) {
            event.setCancelled(true);
         }
      }
   }

   @EventHandler(
           priority = EventPriority.HIGH
   )
   public void onEnderPearlThrow(ProjectileLaunchEvent event) {
      // Pearls from a non-player source, such as a dispenser, fall through untouched.
      Projectile projectile = event.getEntity();
      if (projectile instanceof EnderPearl) {
         ProjectileSource shooter = ((EnderPearl)projectile).getShooter();
         if (shooter instanceof Player) {
            Player player = (Player)shooter;
            UUID playerId = player.getUniqueId();
            // Players in active or activating can never throw pearls. Others are blocked only while
            // they are in someone's tether set.
            if (!this.state.active.contains(playerId) && !this.state.activating.contains(playerId)) {
               // isTethered scans every caster's set, so a player tethered by any caster is
               // blocked.
               if (this.isTethered(player)) {
                  event.setCancelled(true);
                  player.sendMessage(ChatColor.RED + "You cannot use ender pearls while tethered!");
               }
            } else {
               event.setCancelled(true);
               player.sendMessage(ChatColor.RED + "You cannot use ender pearls while in Wild form!");
            }
         }
      }
   }

   @EventHandler(
           priority = EventPriority.HIGH
   )
   public void onPlayerTeleport(PlayerTeleportEvent event) {
      Player player = event.getPlayer();
      UUID playerId = player.getUniqueId();
      PlayerTeleportEvent.TeleportCause cause = event.getCause();
      // Only the chorus fruit and ender pearl causes are inspected; teleports with any other cause
      // pass through this handler unchanged.
      if (cause == PlayerTeleportEvent.TeleportCause.CHORUS_FRUIT || cause == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
         if (!this.state.active.contains(playerId) && !this.state.activating.contains(playerId)) {
            if (this.isTethered(player)) {
               event.setCancelled(true);
               player.sendMessage(ChatColor.RED + "You cannot teleport while tethered!");
            }
         } else {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot teleport while in Wild form!");
         }
      }
   }

   @EventHandler(
           priority = EventPriority.HIGH
   )
   public void onChorusFruitConsume(PlayerItemConsumeEvent event) {
      // Cancelling here stops the fruit from being eaten at all; the teleport handler above
      // applies the same rule to the CHORUS_FRUIT cause.
      if (event.getItem().getType() == Material.CHORUS_FRUIT) {
         Player player = event.getPlayer();
         UUID playerId = player.getUniqueId();
         if (!this.state.active.contains(playerId) && !this.state.activating.contains(playerId)) {
            if (this.isTethered(player)) {
               event.setCancelled(true);
               player.sendMessage(ChatColor.RED + "You cannot eat chorus fruit while tethered!");
            }
         } else {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot eat chorus fruit while in Wild form!");
         }
      }
   }

   @EventHandler(
           priority = EventPriority.HIGH
   )
   public void onArmorChange(ArmorEquipEvent event) {
      Player player = event.getPlayer();
      // Final so the delayed lambdas below can capture it; the two checks are independent, and
      // both may be scheduled from one event.
      final UUID playerId = player.getUniqueId();
      if (this.state.activating.contains(playerId)) {
         // The check waits one tick so that hasWildTrim reads the armor as it is after the change,
         // not before it. A player still in activating without the trim is removed from it; a
         // player in active ends the form through endForm.
         Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            if (!this.hasWildTrim(player)) {
               // Only the activating entry is dropped here, which also ends the damage immunity
               // and pearl block tied to it.
               this.state.activating.remove(playerId);
               player.sendMessage(ChatColor.RED + "Transformation cancelled - armor removed!");
            }

         }, 1L);
      }

      if (this.state.active.contains(playerId)) {
         Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            if (!this.hasWildTrim(player)) {
               // endForm already sends the fading line because playEffects is true, so the player
               // sees that line followed by the armor message.
               this.endForm(player, true);
               player.sendMessage(ChatColor.RED + "Wild form ended - armor removed!");
            }

         }, 1L);
      }
   }

   @EventHandler
   public void onHotbarChange(PlayerItemHeldEvent event) {
      Player player = event.getPlayer();
      // Slot changes without sneaking never reach the ability logic and switch normally.
      if (player.isSneaking()) {
         // Hotbar slots are numbered 0 to 8, so slot 0 is the first key and slots 6, 7 and 8 are
         // the last three.
         int newSlot = event.getNewSlot();
         // Read once here, before any activation, so a player activated by this same event cannot
         // also fall into the ability switch below.
         boolean inWild = this.state.active.contains(player.getUniqueId());
         // Sneaking while selecting slot 0 (the "Shift+1" shown in the status line) starts the
         // form. This needs no current or pending form, the "wild" ability to be enabled, and a
         // Wild trim.
         if (newSlot == 0 && !inWild && !this.state.activating.contains(player.getUniqueId()) && this.config.isAbilityEnabled("wild") && this.hasWildTrim(player)) {
            // This check only needs WorldGuard to be loaded (getPlugin not null), unlike the cage
            // check further down, which asks isPluginEnabled.
            if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null && !WorldGuardHook.isAllowed(player)) {
               player.sendMessage(ChatColor.RED + "You cannot use abilities in this region!");
               return;
            }

            // Listeners of the custom event may cancel it; returning then leaves the hotbar event
            // uncancelled, so the slot change goes through as a normal switch.
            TrimUltimateActivateEvent activateEvent = new TrimUltimateActivateEvent(player, TrimPattern.WILD, "Wild");
            Bukkit.getPluginManager().callEvent(activateEvent);
            if (activateEvent.isCancelled()) {
               return;
            }

            // Cancelling keeps the held slot where it was, so the activation press does not also
            // change the selected item.
            event.setCancelled(true);
            this.ability.activate(player);
         }

         if (inWild) {
            // Slots 6, 7 and 8 are Slam, Trap and Toxin, shown as A1, A2 and A3 in actionBarText;
            // other slots have no case and switch normally.
            switch (newSlot) {
               case 6:
                  // Cancelled before the cooldown test, so even a refused press leaves the held
                  // slot unchanged.
                  event.setCancelled(true);
                  final Player slamCaster = player;
                  UUID playerId = slamCaster.getUniqueId();
                  long currentTime = System.currentTimeMillis();
                  Long lastUse = this.state.slamLastUse.get(playerId);
                  if (lastUse != null && currentTime - lastUse < this.state.slamCooldownMs) {
                     // Integer division truncates the seconds shown: with slamCooldownMs 10000 and
                     // 2500 ms elapsed, 7500 / 1000 gives 7s, while the action bar shows 7.5.
                     long remaining = (this.state.slamCooldownMs - (currentTime - lastUse)) / 1000L;
                     slamCaster.sendMessage(ChatColor.RED + "Slam on cooldown! (" + remaining + "s)");
                  } else {
                     // This is the set stored by the last run of the 4-tick tether task, so it can
                     // be up to four ticks old.
                     Set<LivingEntity> targets = this.state.tetheredEntities.get(playerId);
                     if (targets != null && !targets.isEmpty()) {
                        // The cooldown is stamped only when there is at least one tethered entry,
                        // so a "No tethered enemies" press costs nothing.
                        this.state.slamLastUse.put(playerId, currentTime);
                        Location loc = slamCaster.getLocation();
                        World world = slamCaster.getWorld();
                        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.5F, 0.6F);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.5F, 0.5F);
                        // solo uses the size of the whole set, counting entries that fail the
                        // validity test below, so one live target with a second invalid entry gets
                        // the group values.
                        final boolean solo = targets.size() == 1;
                        final int multiplier = solo ? 2 : 1;
                        final int bonusAmp = solo ? 1 : 0;
                        Iterator<LivingEntity> targetIterator = targets.iterator();

                        while(targetIterator.hasNext()) {
                           LivingEntity candidate = targetIterator.next();
                           // Invalid or dead entries are skipped and get no task.
                           if (candidate.isValid() && !candidate.isDead()) {
                              final LivingEntity target = candidate;
                              // Launches the target up to three times, then applies weakness
                              this.state.slamTasks.put(slamCaster.getUniqueId(), new BukkitRunnable() {
                                 // ticks counts finished bounces, capped at 3, while airTicks
                                 // counts runs since the current bounce began and acts as a
                                 // timeout.
                                 private int ticks = 0;
                                 private int airTicks = 0;
                                 // leaping is set when a launch is applied and falling once
                                 // downward speed is seen; a landing only counts when both are
                                 // true.
                                 private boolean leaping = false;
                                 private boolean falling = false;

                                 public final void run() {
                                    // Any failed condition, including the caster leaving Wild form
                                    // or going offline, moves to the else branch, which still
                                    // applies weakness to a living target.
                                    if (target.isValid() && !target.isDead() && this.ticks < 3 && slamCaster.isOnline() && WildListener.this.state.active.contains(slamCaster.getUniqueId())) {
                                       // A new launch starts on the first run, after each counted
                                       // landing and after each timeout, since all three leave
                                       // leaping false.
                                       if (!this.leaping) {
                                          if (target instanceof Player) {
                                             Player targetPlayer = (Player)target;
                                             // Players get the 1.5 upward boost through
                                             // AntiCheatCompat with a 20 argument; other entities
                                             // have their velocity replaced outright, which also
                                             // drops any horizontal motion.
                                             AntiCheatCompat.verticalBoost(WildListener.this.plugin, targetPlayer, 1.5, "wild_ult_slam", 20);
                                          } else {
                                             target.setVelocity(new Vector(0.0, 1.5, 0.0));
                                          }

                                          this.leaping = true;
                                          this.falling = false;
                                          WildListener.this.spawnSwing(slamCaster, target);
                                          target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0F, 1.5F);
                                       }

                                       // Waiting for a vertical speed below -0.1 keeps the launch
                                       // run, when the target may still be on the ground, from
                                       // counting as a landing.
                                       if (this.leaping && !this.falling && target.getVelocity().getY() < -0.1) {
                                          this.falling = true;
                                       }

                                       // A landing plays the impact effects and counts one bounce;
                                       // after three counted bounces the next run finishes the
                                       // slam.
                                       if (this.falling && target.isOnGround()) {
                                          WildListener.slamImpact(target);
                                          ++this.ticks;
                                          this.leaping = false;
                                          this.falling = false;
                                          this.airTicks = 0;
                                       }

                                       // The counter rises on every run, a landing run included,
                                       // which leaves it at 1; once it passes 20 (just over a
                                       // second at one run per tick) the bounce is counted without
                                       // an impact, as for a target held under a ceiling that
                                       // never falls.
                                       ++this.airTicks;
                                       if (this.airTicks > 20) {
                                          ++this.ticks;
                                          this.leaping = false;
                                          this.falling = false;
                                          this.airTicks = 0;
                                       }

                                    } else {
                                       if (target.isValid() && !target.isDead()) {
                                          // The weakness amplifier is 0 (level I), or 1 (level II)
                                          // for a single target. The duration is
                                          // slamWeaknessDurationTicks ticks, doubled for a single
                                          // target.
                                          target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, WildListener.this.state.slamWeaknessDurationTicks * multiplier, 0 + bonusAmp, false, true, true));
                                       }

                                       // This removes whatever task is stored under the caster,
                                       // which may be another target's task when several were
                                       // started.
                                       WildListener.this.state.slamTasks.remove(slamCaster.getUniqueId());
                                       this.cancel();
                                    }
                                 }
                              }.runTaskTimer(this.plugin, 0L, 1L));
                           }
                        }

                        slamCaster.sendMessage(ChatColor.DARK_GREEN + "Slam!");
                     } else {
                        slamCaster.sendMessage(ChatColor.RED + "No tethered enemies!");
                     }
                  }
                  break;
               case 7:
                  event.setCancelled(true);
                  final Player trapCaster = player;
                  UUID trapCasterId = trapCaster.getUniqueId();
                  long trapTime = System.currentTimeMillis();
                  Long lastTrap = this.state.ensnareLastUse.get(trapCasterId);
                  if (lastTrap != null && trapTime - lastTrap < this.state.ensnareCooldownMs) {
                     long remaining = (this.state.ensnareCooldownMs - (trapTime - lastTrap)) / 1000L;
                     trapCaster.sendMessage(ChatColor.RED + "Trap on cooldown! (" + remaining + "s)");
                  } else {
                     Set<LivingEntity> trapTargets = this.state.tetheredEntities.get(trapCasterId);
                     if (trapTargets != null && !trapTargets.isEmpty()) {
                        // The food level is read before it is zeroed because it sets the cage
                        // duration below.
                        int currentFood = trapCaster.getFoodLevel();
                        // Returning here leaves the cooldown unstamped, with the hotbar event
                        // already cancelled.
                        if (currentFood <= 0) {
                           trapCaster.sendMessage(ChatColor.RED + "Not enough hunger to use Trap!");
                           return;
                        }

                        this.state.ensnareLastUse.put(trapCasterId, trapTime);
                        // All food and saturation are spent once there is a target, even if every
                        // cage placement below fails.
                        trapCaster.setFoodLevel(0);
                        trapCaster.setSaturation(0.0F);
                        Location trapLoc = trapCaster.getLocation();
                        World trapWorld = trapCaster.getWorld();
                        trapWorld.playSound(trapLoc, Sound.BLOCK_GLASS_BREAK, 1.5F, 0.5F);
                        trapWorld.playSound(trapLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5F, 0.8F);
                        trapWorld.playSound(trapLoc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0F, 1.5F);
                        // Duration in ticks is ten per food point: food 14 gives 140 ticks, and
                        // with a single target the extra 140 makes 280 ticks, about 14 seconds.
                        final int baseDuration = currentFood * 10;
                        boolean soloTrap = trapTargets.size() == 1;
                        // A single target is held twice as long
                        final int soloExtraDuration = soloTrap ? baseDuration : 0;
                        Iterator<LivingEntity> targetIterator = trapTargets.iterator();

                        while(targetIterator.hasNext()) {
                           LivingEntity candidate = targetIterator.next();
                           if (candidate.isValid() && !candidate.isDead()) {
                              // center keeps the target's exact position, fractions included; the
                              // hold task keeps pulling the target back to this point.
                              Location center = candidate.getLocation();
                              UUID targetId = candidate.getUniqueId();
                              HashMap<Location, Material> originalBlocks = null;
                              // A target already listed in cageBlocks gets no second cage.
                              // originalBlocks then stays null, so the caster sees the "cannot
                              // place" message for that target.
                              if (!this.state.cageBlocks.containsKey(targetId)) {
                                 Map<Location, Material> placed = new HashMap<>();
                                 // The eight columns around the target's own column; the target's
                                 // column gets no block at any height.
                                 int[][] wallOffsets = new int[][]{{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};
                                 List<Location> trapBlocks = new ArrayList<>();

                                 // Moss rings at y+0 and y+3, fence walls at y+1 and y+2
                                 for(int i = 0; i < wallOffsets.length; ++i) {
                                    int[] wallOffset = wallOffsets[i];
                                    Location pos = center.clone().add((double)wallOffset[0], 0.0, (double)wallOffset[1]);
                                    // Only Y is floored here; X and Z keep their fractions, and
                                    // getBlock floors them when the block is read or set.
                                    pos.setY(pos.getBlockY());
                                    trapBlocks.add(pos);
                                 }

                                 for(int i = 0; i < wallOffsets.length; ++i) {
                                    int[] wallOffset = wallOffsets[i];
                                    Location pos = center.clone().add((double)wallOffset[0], 3.0, (double)wallOffset[1]);
                                    pos.setY(pos.getBlockY());
                                    trapBlocks.add(pos);
                                 }

                                 // The same eight columns in another order; each gets two fence
                                 // heights, giving 16 positions after the 16 moss ones, 32 in all.
                                 int[][] cornerOffsets = new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {0, -1}, {1, 0}, {0, 1}, {-1, 0}};

                                 for(int i = 0; i < cornerOffsets.length; ++i) {
                                    int[] wallOffset = cornerOffsets[i];

                                    for(int y = 1; y <= 2; ++y) {
                                       Location pos = center.clone().add((double)wallOffset[0], (double)y, (double)wallOffset[1]);
                                       pos.setY(pos.getBlockY());
                                       trapBlocks.add(pos);
                                    }
                                 }

                                 // A cage is all or nothing: the first blocked position stops the
                                 // scan before any block is changed.
                                 boolean canPlace = true;
                                 Iterator<Location> blockIterator = trapBlocks.iterator();

                                 while(blockIterator.hasNext()) {
                                    Location pos = blockIterator.next();
                                    // The container tests match on the Material name, so every
                                    // variant whose name holds one of these words is covered.
                                    Material mat = pos.getBlock().getType();
                                    // Containers, portals and similar blocks may not be replaced
                                    if (!mat.isAir() && (mat.name().contains("CHEST") || mat.name().contains("SHULKER") || mat.name().contains("BARREL") || mat.name().contains("SPAWNER") || mat.name().contains("FURNACE") || mat.name().contains("HOPPER") || mat.name().contains("DISPENSER") || mat.name().contains("DROPPER") || mat.name().contains("BEACON") || mat.name().contains("CONDUIT") || mat.name().contains("LECTERN") || mat.name().contains("ENCHANTING") || mat.name().contains("ANVIL") || mat.name().contains("BREWING") || mat == Material.BEDROCK || mat == Material.END_PORTAL_FRAME || mat == Material.END_PORTAL || mat == Material.NETHER_PORTAL)) {
                                       canPlace = false;
                                       break;
                                    }

                                    // Placement fails only when all three hold: WorldGuard is
                                    // enabled, isAllowed rejects the caged target (passed as null
                                    // for a non-player), and the region test for this position
                                    // fails; the region test counts as passing when abilityFlag is
                                    // null or isWorldGuardEnabled returns false.
                                    if (Bukkit.getPluginManager().isPluginEnabled("WorldGuard")
                                            && !WorldGuardHook.isAllowed(candidate instanceof Player ? (Player)candidate : null)
                                            && !(pos != null && WorldGuardHook.abilityFlag != null && WorldGuardHook.isWorldGuardEnabled() ? WorldGuardHook.testAbilityState(pos, null) : true)) {
                                       canPlace = false;
                                       break;
                                    }
                                 }

                                 if (canPlace) {
                                    // idx walks trapBlocks in build order, so these three loops
                                    // must match the three building loops in count and order: 8
                                    // low moss, 8 high moss, then 16 fences.
                                    int idx = 0;

                                    Location blockLoc;
                                    for(int i = 0; i < wallOffsets.length; ++i) {
                                       blockLoc = trapBlocks.get(idx++);
                                       // The key is a clone and only the Material is recorded, so
                                       // restoration later sets the block type alone.
                                       placed.put(blockLoc.clone(), blockLoc.getBlock().getType());
                                       blockLoc.getBlock().setType(Material.MOSS_BLOCK);
                                    }

                                    for(int i = 0; i < wallOffsets.length; ++i) {
                                       blockLoc = trapBlocks.get(idx++);
                                       placed.put(blockLoc.clone(), blockLoc.getBlock().getType());
                                       blockLoc.getBlock().setType(Material.MOSS_BLOCK);
                                    }

                                    for(int i = 0; i < cornerOffsets.length; ++i) {
                                       for(int y = 1; y <= 2; ++y) {
                                          blockLoc = trapBlocks.get(idx++);
                                          placed.put(blockLoc.clone(), blockLoc.getBlock().getType());
                                          blockLoc.getBlock().setType(Material.OAK_FENCE);
                                       }
                                    }

                                    // Registering under the target's UUID is what blocks a second
                                    // cage for the same target and lets clearPlayer restore it.
                                    this.state.cageBlocks.put(targetId, placed);
                                    // The cast holds because placed was created as a HashMap.
                                    originalBlocks = (HashMap<Location, Material>)placed;
                                 }
                              }

                              if (originalBlocks == null) {
                                 trapCaster.sendMessage(ChatColor.RED + "Cannot place trap cage here!");
                              } else {
                                 LivingEntity target = candidate;
                                 Location trapCenter = center.clone();
                                 HashMap<Location, Material> blocksRef = originalBlocks;
                                 final int totalDuration = baseDuration + soloExtraDuration;
                                 // Both effects are hidden (no ambient flag, particles or icon)
                                 // and last the full duration; slowness uses amplifier 255 and
                                 // jump boost 250.
                                 candidate.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, totalDuration, 255, false, false, false));
                                 candidate.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, totalDuration, 250, false, false, false));
                                 // Only player targets get a flight window; for 280 ticks the
                                 // length passed is 280 / 2 + 10 = 150, and mobs get a null
                                 // handle.
                                 AntiCheatCompat.Handle ensnare = candidate instanceof Player ? AntiCheatCompat.flightWindow(this.plugin, (Player)candidate, "wild_ult_ensnare", totalDuration / 2 + 10, false) : null;
                                 final AntiCheatCompat.Handle finalEnsnare = ensnare;
                                 // Holds the target in the cage, then restores the replaced blocks
                                 this.state.ensnareTasks.put(trapCaster.getUniqueId(), new BukkitRunnable() {
                                    private int ticks = 0;

                                    public final void run() {
                                       // At one run every 2 ticks, totalDuration / 2 runs span
                                       // about totalDuration ticks. This does not check that the
                                       // caster is still in Wild form, so the hold can outlast the
                                       // form.
                                       if (this.ticks < totalDuration / 2 && target.isValid() && !target.isDead() && trapCaster.isOnline()) {
                                          // A squared distance over 0.25 means the target strayed
                                          // more than half a block from the center, and it is put
                                          // back.
                                          if (target.getLocation().distanceSquared(trapCenter) > 0.25) {
                                             if (target instanceof Player) {
                                                Player targetPlayer = (Player)target;
                                                AntiCheatCompat.teleport(WildListener.this.plugin, targetPlayer, trapCenter, "wild_ult_ensnare");
                                             } else {
                                                target.teleport(trapCenter);
                                             }
                                          }

                                          // Every fourth run, which is every eight ticks.
                                          if (this.ticks % 4 == 0) {
                                             trapWorld.spawnParticle(Particle.COMPOSTER, trapCenter.clone().add(0.0, 1.0, 0.0), 3, 0.3, 0.5, 0.3, 0.0);
                                             trapWorld.spawnParticle(Particle.SPORE_BLOSSOM_AIR, trapCenter.clone().add(0.0, 1.5, 0.0), 2, 0.4, 0.4, 0.4, 0.0);
                                          }

                                          ++this.ticks;
                                       } else {
                                          // Every recorded block is set back to its saved type,
                                          // even if clearPlayer already restored this cage when
                                          // the form ended.
                                          if (blocksRef != null) {
                                             Iterator<Map.Entry<Location, Material>> restoreIterator = blocksRef.entrySet().iterator();

                                             while(restoreIterator.hasNext()) {
                                                Map.Entry<Location, Material> entry = restoreIterator.next();
                                                entry.getKey().getBlock().setType(entry.getValue());
                                             }
                                          }

                                          // Removing the cageBlocks entry lets the same target be
                                          // caged again later.
                                          WildListener.this.state.cageBlocks.remove(target.getUniqueId());
                                          WildListener.this.state.ensnareTasks.remove(trapCaster.getUniqueId());
                                          if (finalEnsnare != null) {
                                             finalEnsnare.close();
                                          }

                                          trapWorld.playSound(trapCenter, Sound.BLOCK_CHAIN_BREAK, 1.0F, 1.2F);
                                          trapWorld.spawnParticle(Particle.COMPOSTER, trapCenter.clone().add(0.0, 1.0, 0.0), 20, 0.5, 0.5, 0.5, 0.1);
                                          this.cancel();
                                       }
                                    }
                                 }.runTaskTimer(this.plugin, 0L, 2L));
                                 // Played at the target's position once for each cage placed.
                                 trapWorld.playSound(center, Sound.BLOCK_SCULK_CATALYST_BLOOM, 1.0F, 0.6F);
                              }
                           }
                        }

                        // Reports the full food spent, whether or not any cage was placed.
                        trapCaster.sendMessage(ChatColor.DARK_GREEN + "Trap! (-" + currentFood + " hunger)");
                     } else {
                        trapCaster.sendMessage(ChatColor.RED + "No tethered enemies!");
                     }
                  }
                  break;
               case 8:
                  event.setCancelled(true);
                  final Player toxinCaster = player;
                  UUID toxinCasterId = toxinCaster.getUniqueId();
                  long toxinTime = System.currentTimeMillis();
                  Long lastToxin = this.state.toxinLastUse.get(toxinCasterId);
                  if (lastToxin != null && toxinTime - lastToxin < this.state.toxinCooldownMs) {
                     long remaining = (this.state.toxinCooldownMs - (toxinTime - lastToxin)) / 1000L;
                     toxinCaster.sendMessage(ChatColor.RED + "Toxin on cooldown! (" + remaining + "s)");
                     // Unlike Slam and Trap this returns early, with the same effect, since
                     // nothing follows the switch.
                     return;
                  }

                  Set<LivingEntity> toxinTargets = this.state.tetheredEntities.get(toxinCasterId);
                  if (toxinTargets != null && !toxinTargets.isEmpty()) {
                     // As with the other abilities, the cooldown is stamped only when the tethered
                     // set has entries.
                     this.state.toxinLastUse.put(toxinCasterId, toxinTime);
                     Location toxinLoc = toxinCaster.getLocation();
                     World toxinWorld = toxinCaster.getWorld();
                     toxinWorld.playSound(toxinLoc, Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 1.3F, 0.7F);
                     toxinWorld.playSound(toxinLoc, Sound.ENTITY_ELDER_GUARDIAN_CURSE, 0.8F, 1.5F);
                     // As with Slam, the set size includes entries that fail the validity check
                     // below.
                     final boolean singleTarget = toxinTargets.size() == 1;
                     final int durationBonus = singleTarget ? 2 : 1;
                     final int amplifierBonus = singleTarget ? 1 : 0;
                     Iterator<LivingEntity> targetIterator = toxinTargets.iterator();

                     while(targetIterator.hasNext()) {
                        LivingEntity candidate = targetIterator.next();
                        if (candidate.isValid() && !candidate.isDead()) {
                           // The aim point is fixed at cast time, 60% up the target's height, so
                           // the projectile flies to where the target stood and does not follow
                           // it.
                           final Location projectileCenter = candidate.getLocation().add(0.0, candidate.getHeight() * 0.6, 0.0);
                           final LivingEntity projectileTarget = candidate;
                           final Player projectileCaster = toxinCaster;
                           World casterWorld = projectileCaster.getWorld();
                           // The projectile starts 1.2 blocks above the caster's feet.
                           Location spawnPos = projectileCaster.getLocation().add(0.0, 1.2, 0.0);
                           // The consumer configures the display before it is added to the world.
                           final BlockDisplay projectile = casterWorld.spawn(spawnPos, BlockDisplay.class, (display) -> {
                              display.setBlock(Material.SCULK.createBlockData());
                              // A translation of -0.4 on each axis centers the 0.8 cube on the
                              // entity's position.
                              display.setTransformation(new Transformation(new Vector3f(-0.4F, -0.4F, -0.4F), new AxisAngle4f(0.0F, 0.0F, 0.0F, 1.0F), new Vector3f(0.8F, 0.8F, 0.8F), new AxisAngle4f(0.0F, 0.0F, 0.0F, 1.0F)));
                              display.setGlowing(true);
                              display.setGlowColorOverride(Color.fromRGB(50, 120, 50));
                           });
                           final Vector direction = projectileCenter.toVector().subtract(spawnPos.toVector());
                           double distance = direction.length();
                           direction.normalize();
                           // One run per tick covers about 0.8 blocks: a distance of 6 gives
                           // ceil(7.5) = 8 runs, drawn at 0/8 to 7/8 of the path, and the ninth
                           // run lands in the else branch. A distance of 0 gives 0 steps, so the
                           // first run goes straight to impact and the normalized direction is
                           // never used.
                           final int totalSteps = (int)Math.ceil(distance / 0.8);
                           // Moves the sculk projectile toward the target, then applies wither on arrival
                           this.state.toxinTasks.put(projectileCaster.getUniqueId(), new BukkitRunnable() {
                              private int ticks = 0;

                              public final void run() {
                                 // Every exit lands in the else branch: arrival, the caster going
                                 // offline or leaving active, or the target becoming invalid. So
                                 // wither is applied even when the flight is cut short, as long as
                                 // the target is still alive.
                                 if (this.ticks < totalSteps && projectileTarget.isValid() && projectileCaster.isOnline() && WildListener.this.state.active.contains(projectileCaster.getUniqueId())) {
                                    double progress = (double)this.ticks / (double)totalSteps;
                                    Location currentPos = spawnPos.clone().add(direction.clone().multiply(progress * distance));
                                    projectile.teleport(currentPos);
                                    // The display turns 20 degrees of yaw per run.
                                    float rotation = (float)(this.ticks * 20);
                                    projectile.setRotation(rotation, 0.0F);

                                    int p;
                                    double angle;
                                    for(p = 0; p < 6; ++p) {
                                       // Six particles 60 degrees apart on a ring of radius 0.6,
                                       // the ring turning 0.5 radians per run.
                                       angle = (double)p * Math.PI * 2.0 / 6.0 + (double)this.ticks * 0.5;
                                       double offsetX = Math.cos(angle) * 0.6;
                                       double offsetZ = Math.sin(angle) * 0.6;
                                       Location orbPos = currentPos.clone().add(offsetX, 0.0, offsetZ);
                                       casterWorld.spawnParticle(Particle.WITCH, orbPos, 1, 0.05, 0.05, 0.05, 0.0);
                                    }

                                    casterWorld.spawnParticle(Particle.FALLING_SPORE_BLOSSOM, currentPos, 2, 0.2, 0.2, 0.2, 0.0);
                                    casterWorld.spawnParticle(Particle.SCULK_SOUL, currentPos, 1, 0.1, 0.1, 0.1, 0.01);
                                    ++this.ticks;
                                 } else {
                                    // The display is removed on every exit, whatever the reason.
                                    projectile.remove();
                                    if (projectileTarget.isValid() && !projectileTarget.isDead()) {
                                       // The wither amplifier is 1 (level II), or 2 (level III) for
                                       // a single target. The duration is toxinWitherDurationTicks
                                       // ticks, doubled for a single target.
                                       projectileTarget.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, WildListener.this.state.toxinWitherDurationTicks * durationBonus, 1 + amplifierBonus, false, true, true));
                                       Location impactLoc = projectileTarget.getLocation().add(0.0, 1.0, 0.0);
                                       casterWorld.spawnParticle(Particle.WITCH, impactLoc, 40, 0.6, 0.6, 0.6, 0.1);
                                       casterWorld.spawnParticle(Particle.SCULK_CHARGE_POP, impactLoc, 20, 0.5, 0.5, 0.5, 0.05);
                                       casterWorld.spawnParticle(Particle.EXPLOSION, impactLoc, 2, 0.3, 0.3, 0.3, 0.0);
                                       casterWorld.playSound(impactLoc, Sound.ENTITY_SPLASH_POTION_BREAK, 1.0F, 0.5F);
                                       casterWorld.playSound(impactLoc, Sound.ENTITY_WITHER_HURT, 0.6F, 1.5F);
                                    }

                                    // Removes the caster's entry, which may belong to another
                                    // target's projectile.
                                    WildListener.this.state.toxinTasks.remove(projectileCaster.getUniqueId());
                                    this.cancel();
                                 }
                              }
                           }.runTaskTimer(this.plugin, 0L, 1L));
                        }
                     }

                     toxinCaster.sendMessage(ChatColor.DARK_GREEN + "Toxin!");
                  } else {
                     toxinCaster.sendMessage(ChatColor.RED + "No tethered enemies!");
                  }
            }
         }
      }

   }

   public final void startForm(Player player) {
      // An offline player gets nothing: no attribute change, no state and no tasks.
      if (player.isOnline()) {
         final UUID playerId = player.getUniqueId();
         Location loc = player.getLocation();
         World world = loc.getWorld();
         // A null from AttributeAccess leaves that attribute unsaved and unchanged, and endForm
         // then has nothing to restore for it.
         AttributeInstance healthAttribute = AttributeAccess.maxHealth(player);
         AttributeInstance scaleAttribute = AttributeAccess.scale(player);
         if (healthAttribute != null) {
            // The base values are saved before being overwritten so that endForm can restore them.
            // A later call replaces the saved value.
            this.state.originalMaxHealth.put(playerId, healthAttribute.getBaseValue());
            // The base value is set to state.maxHealth outright, not added to the old value.
            healthAttribute.setBaseValue(this.state.maxHealth);
         }

         if (scaleAttribute != null) {
            this.state.originalScale.put(playerId, scaleAttribute.getBaseValue());
            // Scale is likewise set to scaleMultiplier outright.
            scaleAttribute.setBaseValue(this.state.scaleMultiplier);
         }

         // This heals 10 health (five hearts), never above the new base max, maxHealth.
         player.setHealth(Math.min(player.getHealth() + 10.0, this.state.maxHealth));
         world.playSound(loc, Sound.ENTITY_RAVAGER_ROAR, 2.0F, 1.2F);
         world.spawnParticle(Particle.HAPPY_VILLAGER, loc.clone().add(0.0, 1.0, 0.0), 30, 1.0, 1.0, 1.0, 0.1);
         player.sendMessage(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "The jungle flows through you!");
         // The player joins active only after the attributes change and before the tether task
         // starts, since that task checks this set on every run.
         this.state.active.add(playerId);
         // Keeps the tethers to nearby players updated while Wild form lasts
         final BukkitTask tickTask = (new BukkitRunnable() {
            private int tick = 0;

            public final void run() {
               // The task cancels itself once the caster is offline or out of active; its displays
               // are left for clearDisplays to remove.
               if (player.isOnline() && WildListener.this.state.active.contains(playerId)) {
                  Location playerLoc = player.getLocation().add(0.0, 1.0, 0.0);
                  double radius = WildListener.this.state.tetherRadius;
                  // The display map for this caster is created on the first run and is the same
                  // map drawTether reads through state, so its size there is the number of targets
                  // with displays.
                  Map<UUID, List<BlockDisplay>> activeTethers = WildListener.this.state.tetherDisplays.computeIfAbsent(playerId, (k) -> {
                     return new ConcurrentHashMap<>();
                  });
                  // The first run finds no set and starts from an empty one.
                  Set<LivingEntity> previouslyTethered = WildListener.this.state.tetheredEntities.getOrDefault(playerId, new HashSet<>());
                  Set<UUID> currentUUIDs = new HashSet<>();
                  Set<LivingEntity> currentTethered = new HashSet<>();
                  Iterator<LivingEntity> tetheredIterator = previouslyTethered.iterator();

                  while(tetheredIterator.hasNext()) {
                     LivingEntity entity = tetheredIterator.next();
                     // Previously tethered players stay tethered while online, alive and in the
                     // caster's world, with no radius or trust check, so a tether once made is
                     // kept as the target moves away.
                     if (entity instanceof Player) {
                        Player target = (Player)entity;
                        if (target.isOnline() && !target.isDead() && target.getWorld().equals(player.getWorld())) {
                           currentUUIDs.add(target.getUniqueId());
                           currentTethered.add(target);
                           // Measured from the target's feet to a point one block above the
                           // caster's feet.
                           double distance = target.getLocation().distance(playerLoc);
                           WildListener.this.drawTether(player, target, activeTethers, this.tick);
                           WildListener.this.pullToward(player, target, distance);
                           // Every fifth run, hunger is drained from the target and given to the caster
                           if (this.tick % 5 == 0) {
                              int targetHunger = target.getFoodLevel();
                              if (targetHunger > 0) {
                                 // targetCount is the size of currentTethered at this point in the
                                 // loop, and a count of 1 doubles the drain. For example,
                                 // foodDrainPerSecond = 1.5 gives ceil(1.5) = 2 points, or
                                 // ceil(3.0) = 3 when doubled. The target never drops below 0 and
                                 // the caster never rises above 20.
                                 int targetCount = currentTethered.size();
                                 int hungerMult = targetCount == 1 ? 2 : 1;
                                 int drainAmount = (int)Math.ceil(WildListener.this.state.foodDrainPerSecond * hungerMult);
                                 target.setFoodLevel(Math.max(0, targetHunger - drainAmount));
                                 int playerHunger = player.getFoodLevel();
                                 player.setFoodLevel(Math.min(20, playerHunger + drainAmount));
                              }
                           }
                        }
                     }
                  }

                  // getNearbyEntities searches a box reaching radius in each direction, so a
                  // radius of 8 covers a 16 by 16 by 16 box rather than a sphere.
                  Iterator<Entity> nearbyIterator = player.getWorld().getNearbyEntities(playerLoc, radius, radius, radius).iterator();

                  while(nearbyIterator.hasNext()) {
                     Entity nearby = nearbyIterator.next();
                     // Only other players are tethered; mobs and the caster are ignored.
                     if (!nearby.equals(player) && nearby instanceof Player) {
                        Player nearbyPlayer = (Player)nearby;
                        if (!nearbyPlayer.isDead()) {
                           UUID nearbyUUID = nearbyPlayer.getUniqueId();
                           // Players already handled above are skipped, so no tether is drawn
                           // twice. Pairs for which trustManager.isTrusted returns true are skipped
                           // as well.
                           if (!currentUUIDs.contains(nearbyUUID) && (WildListener.this.trustManager == null || !WildListener.this.trustManager.isTrusted(player.getUniqueId(), nearbyPlayer.getUniqueId()))) {
                              currentUUIDs.add(nearbyUUID);
                              currentTethered.add(nearbyPlayer);
                              double dist = nearbyPlayer.getLocation().distance(playerLoc);
                              WildListener.this.drawTether(player, nearbyPlayer, activeTethers, this.tick);
                              WildListener.this.pullToward(player, nearbyPlayer, dist);
                           }
                        }
                     }
                  }

                  // Displays for targets not tethered on this run are removed, so a player who
                  // left or died loses their strand.
                  Set<UUID> toRemove = new HashSet<>(activeTethers.keySet());
                  toRemove.removeAll(currentUUIDs);
                  Iterator<UUID> removeIterator = toRemove.iterator();

                  while(removeIterator.hasNext()) {
                     UUID removeId = removeIterator.next();
                     WildListener.removeDisplays(activeTethers, removeId);
                  }

                  // tetheredEntities is replaced with a fresh set every run. isTethered and the
                  // slot abilities read this set.
                  WildListener.this.state.tetheredEntities.put(playerId, currentTethered);
                  // Once a second a small composter puff marks the caster.
                  if (this.tick % 5 == 0) {
                     player.getWorld().spawnParticle(Particle.COMPOSTER, playerLoc, 3, 0.3, 0.5, 0.3, 0.02);
                  }

                  ++this.tick;
               } else {
                  this.cancel();
               }
            }
         }).runTaskTimer(this.plugin, 0L, 4L);
         // Stored under the player UUID so the task can be found later.
         this.state.tetherTasks.put(playerId, tickTask);
         // The expiry is durationSeconds seconds from now, e.g. durationSeconds = 30 gives now +
         // 30000 ms.
         long expiryTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(this.state.durationSeconds);
         this.state.formEndTimes.put(playerId, expiryTime);
         // The check runs once per second, so the form can last up to one second past its expiry.
         // Leaving, or losing the formEndTimes entry, also ends it.
         BukkitTask expiryTask = (new BukkitRunnable() {
            public final void run() {
               if (player.isOnline() && WildListener.this.state.formEndTimes.containsKey(playerId)) {
                  long endTime = WildListener.this.state.formEndTimes.getOrDefault(playerId, 0L);
                  // Strictly later than the end time; the form then ends through endForm with
                  // effects on.
                  if (System.currentTimeMillis() > endTime) {
                     WildListener.this.endForm(player, true);
                     this.cancel();
                  }

               } else {
                  WildListener.this.endForm(player, true);
                  this.cancel();
               }
            }
         }).runTaskTimer(this.plugin, 0L, 20L);
         this.state.expiryTasks.put(playerId, expiryTask);
      }
   }

   /**
    * Called on death, on quit through clearPlayer, on armor loss and on expiry; the caller chooses
    * whether the fading chat line is sent.
    */
   public final void endForm(Player player, boolean playEffects) {
      UUID playerId = player.getUniqueId();
      // The saved base values are read before clearPlayer runs. Restoration below uses these
      // copies.
      Double originalHealth = this.state.originalMaxHealth.get(playerId);
      Double originalScale = this.state.originalScale.get(playerId);
      // Out of the form first, so clearPlayer does not end it a second time.
      this.state.active.remove(playerId);
      this.clearPlayer(playerId);
      if (playEffects) {
         player.sendMessage(ChatColor.GRAY + "The jungle's power fades...");
      }

      AttributeInstance healthAttribute = AttributeAccess.maxHealth(player);
      AttributeInstance scaleAttribute = AttributeAccess.scale(player);
      // Restores only when both the attribute and a saved value exist; a form that saved nothing
      // leaves the current base value in place.
      if (healthAttribute != null && originalHealth != null) {
         healthAttribute.setBaseValue(originalHealth);
      }

      if (scaleAttribute != null && originalScale != null) {
         scaleAttribute.setBaseValue(originalScale);
      }

      // Health is then clamped to the restored max: with a form max of 40, health 35 and a saved
      // base of 20, health drops to 20.
      double newMaxHealth = AttributeAccess.maxHealthOf(player);
      if (player.getHealth() > newMaxHealth) {
         player.setHealth(newMaxHealth);
      }

      // The sound and particles play whatever playEffects is.
      Location loc = player.getLocation();
      loc.getWorld().playSound(loc, Sound.BLOCK_AZALEA_LEAVES_BREAK, 2.0F, 0.8F);
      loc.getWorld().spawnParticle(Particle.COMPOSTER, loc.clone().add(0.0, 1.0, 0.0), 30, 1.0, 1.0, 1.0, 0.1);
   }

   /**
    * Builds a status line for the caller to show; an empty string means there is nothing to
    * display.
    */
   public String actionBarText(Player player) {
      UUID playerId = player.getUniqueId();
      boolean isInWild = this.state.active.contains(playerId);
      if (isInWild) {
         long now = System.currentTimeMillis();
         long endTime = this.state.formEndTimes.getOrDefault(playerId, 0L);
         long remaining = endTime - now;
         // remaining / 1000 + 1 rounds up to whole seconds: 4200 ms shows 5s and 1 ms shows 1s; 0
         // or less, possible for up to a second before the expiry task runs, shows "Ended".
         String wildStatus = String.valueOf(ChatColor.DARK_GREEN) + "Wild: " + String.valueOf(ChatColor.GREEN) + (remaining > 0L ? remaining / 1000L + 1L + "s" : "Ended");
         // A1, A2 and A3 match slots 6, 7 and 8: Slam, Trap and Toxin.
         String slamCD = formatCooldown("A1", this.state.slamCooldownMs, this.state.slamLastUse.get(playerId), now);
         String trapCD = formatCooldown("A2", this.state.ensnareCooldownMs, this.state.ensnareLastUse.get(playerId), now);
         String toxinCD = formatCooldown("A3", this.state.toxinCooldownMs, this.state.toxinLastUse.get(playerId), now);
         return wildStatus + String.valueOf(ChatColor.DARK_GRAY) + " | " + slamCD + String.valueOf(ChatColor.DARK_GRAY) + " | " + trapCD + String.valueOf(ChatColor.DARK_GRAY) + " | " + toxinCD;
      } else {
         // Outside the form the ready hint depends only on the trim, so it also shows while
         // activating or when the ability is disabled in config.
         return this.hasWildTrim(player) ? String.valueOf(ChatColor.GREEN) + "Ult Ready " + String.valueOf(ChatColor.GRAY) + "(Shift+1)" : "";
      }
   }

   /**
    * No last use and an expired cooldown both show the label with a check mark. Example:
    * cooldownMs 15000 and 3250 ms elapsed leave 11750, shown in red as 11.8; String.format uses
    * the default locale's decimal mark.
    */
   private static String formatCooldown(String label, long cooldownMs, Long lastUse, long now) {
      if (lastUse == null) {
         return String.valueOf(ChatColor.GREEN) + label + ":✓";
      } else {
         long elapsed = now - lastUse;
         long cooldownRemaining = cooldownMs - elapsed;
         return cooldownRemaining > 0L ? String.valueOf(ChatColor.YELLOW) + label + ":" + String.valueOf(ChatColor.RED) + String.format("%.1f", cooldownRemaining / 1000.0) : String.valueOf(ChatColor.GREEN) + label + ":✓";
      }
   }

   /**
    * Keeps a pooled list of root BlockDisplays per target in tethers and moves them on each call;
    * t is the tether task's run counter and drives the wave and helix motion.
    */
   void drawTether(Player caster, Player target, Map<UUID, List<BlockDisplay>> tethers, int t) {
      UUID targetId = target.getUniqueId();
      Map<UUID, List<BlockDisplay>> casterTethers = this.state.tetherDisplays.get(caster.getUniqueId());
      // The strand count depends on how many targets the caster has in tetherDisplays, counting 1
      // when there is no entry. A single target gets 3 strands of 10 roots (30 displays), otherwise
      // 1 strand (10).
      int targetCount = casterTethers != null ? casterTethers.size() : 1;
      // Start and end offsets; a single target gets three strands
      List<double[]> connectionPoints = new ArrayList<>();
      // Trace: on the first draw for a lone target the caster's map is still empty, size 0, so it
      // gets one strand of 10 roots; on the next run the size is 1 and the list grows to 30.
      if (targetCount == 1) {
         // Each array holds start x, y, z above the caster's feet, then end x, y, z above the
         // target's feet.
         connectionPoints.add(new double[]{0.0, 1.0, 0.0, 0.0, target.getHeight() * 0.6, 0.0});
         connectionPoints.add(new double[]{-0.35, 1.3, 0.0, 0.25, target.getHeight() * 0.3, 0.0});
         connectionPoints.add(new double[]{0.35, 1.3, 0.0, -0.25, target.getHeight() * 0.3, 0.0});
      } else {
         connectionPoints.add(new double[]{0.0, 1.0, 0.0, 0.0, target.getHeight() / 2.0, 0.0});
      }

      // Three strands give 30 roots, one strand gives 10.
      int totalRoots = connectionPoints.size() * 10;
      List<BlockDisplay> roots = tethers.get(targetId);
      // A missing or empty list is filled with fresh roots at the caster's feet and stored under
      // the target.
      if (roots == null || roots.isEmpty()) {
         roots = new ArrayList<>();
         Location spawnLoc = caster.getLocation();

         for(int i = 0; i < totalRoots; ++i) {
            BlockDisplay root = caster.getWorld().spawn(spawnLoc, BlockDisplay.class, (display) -> {
               display.setBlock(Material.MANGROVE_ROOTS.createBlockData());
            });
            roots.add(root);
         }

         tethers.put(targetId, roots);
      }

      Location spawnLoc = caster.getLocation();
      // When the strand count changes, the list is topped up, or trimmed from the end below, so
      // afterwards it holds exactly totalRoots displays.
      while(roots.size() < totalRoots) {
         BlockDisplay newRoot = caster.getWorld().spawn(spawnLoc, BlockDisplay.class, (display) -> {
            display.setBlock(Material.MANGROVE_ROOTS.createBlockData());
         });
         roots.add(newRoot);
      }

      while(roots.size() > totalRoots && roots.size() > 0) {
         BlockDisplay removed = roots.remove(roots.size() - 1);
         if (removed.isValid()) {
            removed.remove();
         }
      }

      int rootIndex = 0;

      // Each strand uses the next 10 roots in order, so strand k owns roots 10k to 10k+9.
      for(int pointIdx = 0; pointIdx < connectionPoints.size(); ++pointIdx) {
         double[] offsets = connectionPoints.get(pointIdx);
         Location start = caster.getLocation();
         Location end = target.getLocation();
         Location startPos = start.clone().add(offsets[0], offsets[1], offsets[2]);
         Location endPos = end.clone().add(offsets[3], offsets[4], offsets[5]);
         Vector direction = endPos.toVector().subtract(startPos.toVector());
         double rawDistance = direction.length();
         // A strand shorter than 0.5 blocks is skipped, its roots left where they were last placed
         // and no helix drawn.
         if (!(rawDistance < 0.5)) {
            direction.normalize();
            int rootsPerPoint = 10;

            for(int i = 0; i < rootsPerPoint && rootIndex < roots.size(); ++i) {
               // progress runs from 1/11 to 10/11, so no root sits exactly on either end point.
               double progress = (double)(i + 1) / ((double)rootsPerPoint + 1.0);
               Location rootPos = startPos.clone().add(direction.clone().multiply(progress * rawDistance));
               // The strand sags most in its middle
               double sagOffset = -Math.sin(progress * Math.PI) * 0.4 * (rawDistance / this.state.tetherRadius);
               // With rawDistance equal to tetherRadius the middle roots drop about 0.4 blocks; at
               // half the radius, about 0.2.
               rootPos.add(0.0, sagOffset, 0.0);
               BlockDisplay root = roots.get(rootIndex++);
               if (root.isValid()) {
                  root.teleport(rootPos);
                  float maxLength = 0.5F;
                  // Each root's length is 0.08 per block of strand, capped at 0.5: a 5-block
                  // strand gives 0.4, a 10-block one 0.5.
                  float calculatedLength = (float)Math.min(rawDistance * 0.08F, (double)maxLength);
                  // The roll angle in degrees advances 15 per run and is offset 30 per root,
                  // wrapping at 360.
                  float wave = (float)((t * 15 + i * 30) % 360);
                  Vector3f scale = new Vector3f(0.25F, 0.25F, calculatedLength);
                  // The translation centers the scaled block on the display's position.
                  Vector3f translation = new Vector3f(-0.25F / 2.0F, -0.25F / 2.0F, -calculatedLength / 2.0F);
                  root.setTransformation(new Transformation(translation, new AxisAngle4f((float)Math.toRadians((double)wave), 0.0F, 0.0F, 1.0F), scale, new AxisAngle4f(0.0F, 0.0F, 0.0F, 1.0F)));
               }
            }

            World casterWorld = caster.getWorld();
            Vector perpendicular1;
            // Crossing with straight up gives a near-zero vector when the strand is nearly
            // vertical, so the X axis is used then.
            if (Math.abs(direction.getY()) < 0.9) {
               perpendicular1 = direction.clone().crossProduct(new Vector(0, 1, 0)).normalize();
            } else {
               perpendicular1 = direction.clone().crossProduct(new Vector(1, 0, 0)).normalize();
            }

            // perpendicular1 and perpendicular2, with direction, form the frame the helix circles
            // in.
            Vector perpendicular2 = direction.clone().crossProduct(perpendicular1).normalize();

            // Particle helix wound around the strand
            for(int j = 0; j < 6; ++j) {
               double helixProgress = (double)j / (double)6;
               // Six points from the start toward the end at steps of 1/6; the angle grows with
               // distance along the strand and by 0.3 per run.
               double angle = helixProgress * rawDistance * 2.0 + (double)t * 0.3;
               double radius = 0.35;
               double offset1 = Math.cos(angle) * radius;
               double offset2 = Math.sin(angle) * radius;
               Location particleLoc = startPos.clone().add(direction.clone().multiply(helixProgress * rawDistance));
               particleLoc.add(perpendicular1.clone().multiply(offset1));
               particleLoc.add(perpendicular2.clone().multiply(offset2));
               // Even points use spore blossom particles and odd ones happy villager particles.
               if (j % 2 == 0) {
                  casterWorld.spawnParticle(Particle.SPORE_BLOSSOM_AIR, particleLoc, 1, 0.05, 0.05, 0.05, 0.0);
               } else {
                  casterWorld.spawnParticle(Particle.HAPPY_VILLAGER, particleLoc, 1, 0.05, 0.05, 0.05, 0.0);
               }
            }
         }
      }

   }

   /**
    * Adds a pull toward the caster to the target's current velocity; the tether task calls it on
    * every run for each tethered player.
    */
   void pullToward(Player caster, Player target, double distance) {
      double safeDistance = 4.0;
      // Within 4 blocks there is no pull at all.
      if (distance > safeDistance) {
         // Pull grows with distance beyond the safe range, capped at 0.8
         double pullStrength;
         if (distance <= 7.0) {
            double distanceFactor = distance - safeDistance;
            // Distance 6 gives 2^1.5 × 0.15 ≈ 0.42; distance 7 gives about 0.78; beyond 7 it is a
            // flat 0.8.
            pullStrength = Math.pow(distanceFactor, 1.5) * 0.15;
         } else {
            pullStrength = 0.8;
         }

         pullStrength = Math.min(pullStrength, 0.8);
         Location casterLoc = caster.getLocation();
         Location targetLoc = target.getLocation();
         // Points from the target's feet toward the caster's feet.
         Vector pullDirection = casterLoc.toVector().subtract(targetLoc.toVector()).normalize();
         pullDirection.multiply(pullStrength);
         // A grounded target gets at least 0.15 upward and 1.5 times the horizontal pull.
         if (target.isOnGround()) {
            pullDirection.setY(Math.max(pullDirection.getY(), 0.15));
            pullDirection.setX(pullDirection.getX() * 1.5);
            pullDirection.setZ(pullDirection.getZ() * 1.5);
         }

         // Sprinting is switched off on every pull.
         target.setSprinting(false);
         Vector currentVelocity = target.getVelocity();
         Vector newVelocity = currentVelocity.add(pullDirection);
         // The new velocity is the old one plus the pull, so pulls build up over runs; only the
         // upward part is capped, at 0.5.
         newVelocity.setY(Math.min(newVelocity.getY(), 0.5));
         // Applied through AntiCheatCompat with a label and a 16 argument rather than set
         // directly.
         AntiCheatCompat.launchVelocity(this.plugin, target, newVelocity, "wild_ult_tether", 16);
      }

   }

   /**
    * Removes one target's list from the map first, then every display in it that is still valid; a
    * missing entry does nothing.
    */
   static void removeDisplays(Map<UUID, List<BlockDisplay>> map, UUID uuid) {
      List<BlockDisplay> roots = map.remove(uuid);
      if (roots != null) {
         Iterator<BlockDisplay> rootIterator = roots.iterator();

         while(rootIterator.hasNext()) {
            BlockDisplay root = rootIterator.next();
            if (root.isValid()) {
               root.remove();
            }
         }
      }

   }

   /**
    * Drops the caster's whole display map from state and removes every valid root in every list.
    */
   private void clearDisplays(UUID id) {
      Map<UUID, List<BlockDisplay>> displays = this.state.tetherDisplays.remove(id);
      if (displays != null) {
         Iterator<List<BlockDisplay>> listIterator = displays.values().iterator();

         while(listIterator.hasNext()) {
            List<BlockDisplay> roots = listIterator.next();
            Iterator<BlockDisplay> rootIterator = roots.iterator();

            while(rootIterator.hasNext()) {
               BlockDisplay root = rootIterator.next();
               if (root.isValid()) {
                  root.remove();
               }
            }
         }
      }

   }

   /**
    * Only visual: a ring of 20 dirt bursts 1.5 blocks out, 18 degrees apart, plus an explosion
    * particle and two sounds; it deals no damage.
    */
   static void slamImpact(LivingEntity target) {
      Location loc = target.getLocation();
      World world = target.getWorld();

      for(int i = 0; i < 20; ++i) {
         double angle = Math.PI * 2 * (double)i / 20.0;
         double offsetX = Math.cos(angle) * 1.5;
         double offsetZ = Math.sin(angle) * 1.5;
         Location particleLoc = loc.clone().add(offsetX, 0.1, offsetZ);
         world.spawnParticle(Particle.BLOCK, particleLoc, 3, 0.1, 0.05, 0.1, 0.0, Material.DIRT.createBlockData());
      }

      world.spawnParticle(Particle.EXPLOSION, loc.clone().add(0.0, 0.5, 0.0), 1);
      world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 0.8F, 1.2F);
      world.playSound(loc, Sound.BLOCK_ANVIL_LAND, 1.0F, 0.5F);
   }

   /**
    * Both positions are captured once, so the arm keeps its yaw toward where the target was at the
    * start.
    */
   void spawnSwing(Player caster, LivingEntity target) {
      World world = caster.getWorld();
      Location casterLoc = caster.getLocation();
      final Location targetLoc = target.getLocation();
      // A 0.3 by 0.3 by 2 root spawned 1.5 blocks above the caster, interpolating over 4 ticks.
      final BlockDisplay arm = world.spawn(casterLoc.clone().add(0.0, 1.5, 0.0), BlockDisplay.class, (display) -> {
         display.setBlock(Material.MANGROVE_ROOTS.createBlockData());
         display.setTransformation(new Transformation(new Vector3f(0.0F, 0.0F, 0.0F), new AxisAngle4f(0.0F, 0.0F, 0.0F, 1.0F), new Vector3f(0.3F, 0.3F, 2.0F), new AxisAngle4f(0.0F, 0.0F, 0.0F, 1.0F)));
         display.setInterpolationDuration(4);
      });
      // Raises the root arm for four runs, then swings it down toward the target
      (new BukkitRunnable() {
         private int ticks = 0;
         private int raiseTicks = 4;
         private int swingTicks = 4;

         public final void run() {
            // Runs every 2 ticks: runs 0 to 4 raise, runs 5 to 8 swing, and the tenth run, 18
            // ticks after the first, removes the arm.
            if (this.ticks > this.raiseTicks + this.swingTicks) {
               arm.remove();
               this.cancel();
            } else {
               Vector dir = targetLoc.toVector().subtract(casterLoc.toVector()).normalize();
               // atan2(-x, z) turns the direction into a Minecraft yaw.
               float yaw = (float)Math.toDegrees(Math.atan2(-dir.getX(), dir.getZ()));
               if (this.ticks <= this.raiseTicks) {
                  // Raise: pitch climbs from -45 to 15 while the arm rises from 1.5 to 2.7 above
                  // the caster's feet.
                  float pitch = (float)(-45 + this.ticks * 15);
                  Location armLoc = casterLoc.clone().add(0.0, 1.5 + (double)this.ticks * 0.3, 0.0);
                  arm.teleport(armLoc);
                  arm.setRotation(yaw, pitch);
               } else {
                  int swingProgress = this.ticks - this.raiseTicks;
                  // Swing: pitch goes 40, 65, 90, 115 while the arm drops from 2.2 to 0.7.
                  float pitch = (float)(15 + swingProgress * 25);
                  Location armLoc = casterLoc.clone().add(0.0, 2.7 - (double)swingProgress * 0.5, 0.0);
                  arm.teleport(armLoc);
                  arm.setRotation(yaw, pitch);
                  world.spawnParticle(Particle.SWEEP_ATTACK, arm.getLocation(), 1);
               }

               ++this.ticks;
            }
         }
      }).runTaskTimer(this.plugin, 0L, 2L);
   }

   /**
    * Scans every caster's tethered set and returns true on the first one containing the player;
    * with no casters the result is false.
    */
   private boolean isTethered(Player player) {
      Iterator setIterator = this.state.tetheredEntities.values().iterator();

      Set targets;
      do {
         if (!setIterator.hasNext()) {
            return false;
         }

         targets = (Set)setIterator.next();
      } while(!targets.contains(player));

      return true;
   }

   public final void clearPlayer(UUID playerId) {
      // A player who leaves in Wild form ends it through endForm, which restores the saved base max
      // health and scale.
      Player leaving = Bukkit.getPlayer(playerId);
      // endForm removes the player from active before calling back here, so that inner call takes
      // the cleanup path below; the return keeps that cleanup from running twice.
      if (leaving != null && this.state.active.contains(playerId)) {
         this.endForm(leaving, false);
         return;
      }

      // Restores each cage keyed by a tethered target, whichever caster placed it, and runs
      // AntiCheatCompat cleanup for tethered players still valid.
      Set<LivingEntity> targets = this.state.tetheredEntities.get(playerId);
      if (targets != null) {
         Iterator<LivingEntity> targetIterator = targets.iterator();

         while(targetIterator.hasNext()) {
            LivingEntity target = targetIterator.next();
            Map<Location, Material> originalBlocks = this.state.cageBlocks.remove(target.getUniqueId());
            if (originalBlocks != null) {
               Iterator<Map.Entry<Location, Material>> blockIterator = originalBlocks.entrySet().iterator();

               while(blockIterator.hasNext()) {
                  Map.Entry<Location, Material> entry = blockIterator.next();
                  entry.getKey().getBlock().setType(entry.getValue());
               }
            }

            if (target instanceof Player && target.isValid()) {
               Player targetPlayer = (Player)target;
               AntiCheatCompat.cleanup(targetPlayer, "wild_ult_cleanup");
            }
         }
      }

      // A cage around this player as a target is restored as well.
      Map<Location, Material> originalBlocks = this.state.cageBlocks.remove(playerId);
      if (originalBlocks != null) {
         Iterator<Map.Entry<Location, Material>> blockIterator = originalBlocks.entrySet().iterator();

         while(blockIterator.hasNext()) {
            Map.Entry<Location, Material> entry = blockIterator.next();
            entry.getKey().getBlock().setType(entry.getValue());
         }
      }

      // The state's own per-player cleanup runs, then this caster's root displays are removed.
      this.state.clearPlayer(playerId);
      this.clearDisplays(playerId);
   }
}

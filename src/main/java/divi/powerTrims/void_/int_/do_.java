package divi.powerTrims.void_.int_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimUltimateActivateEvent;
import divi.powerTrims.if_.TrustManager;
import divi.powerTrims.if_.TrimHelper;
import com.jeff_media.armorequipevent.ArmorEquipEvent;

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

public class do_ implements Listener {
   final JavaPlugin plugin;
   public final for_ do__3;
   private final if_ ability;
   private final NamespacedKey key;
   final TrustManager trims;
   private final divi.powerTrims.case_.TrimConfig cooldowns;

   public do_(PowerTrimss plugin, NamespacedKey key, for_ state, TrustManager trims, divi.powerTrims.case_.TrimConfig cooldowns) {
      this.plugin = plugin;
      this.do__3 = state;
      this.ability = new if_(plugin, this, state, key);
      this.key = key;
      this.trims = trims;
      this.cooldowns = cooldowns;
   }

   /**
    * This checks the Wild trim through the try_ helpers using this listener's key.
    */
   private boolean hasWildTrim(Player player) {
      if (this.plugin instanceof PowerTrimss) {
         PowerTrimss powerTrims = (PowerTrimss)this.plugin;
         return TrimHelper.canUsePatternWithKey(powerTrims, player, TrimPattern.WILD, this.key);
      } else {
         return TrimHelper.hasTrimPatternForKey(player, TrimPattern.WILD, this.key);
      }
   }

   @EventHandler
   public void onPlayerQuit(PlayerQuitEvent event) {
      this.if__11(event.getPlayer().getUniqueId());
   }

   @EventHandler
   public void onPlayerDeath(PlayerDeathEvent event) {
      Player player = event.getEntity();
      // Death during the activation stops it before the form starts.
      this.do__3.long__2.remove(player.getUniqueId());
      // Death ends the form without the fade message.
      if (this.do__3.goto__2.contains(player.getUniqueId())) {
         this.if__4(player, false);
      }
   }

   @EventHandler(
           priority = EventPriority.HIGH
   )
   public void onDamage(EntityDamageEvent event) {
      Entity entity = event.getEntity();
      if (entity instanceof Player) {
         Player player = (Player)entity;
         // While in long__2, a player takes no damage of any kind.
         if (this.do__3.long__2.contains(player.getUniqueId())) {
            event.setCancelled(true);
         }
      }
   }

   @EventHandler(
           priority = EventPriority.HIGH
   )
   public void onEnderPearlThrow(ProjectileLaunchEvent event) {
      Projectile projectile = event.getEntity();
      if (projectile instanceof EnderPearl) {
         ProjectileSource shooter = ((EnderPearl)projectile).getShooter();
         if (shooter instanceof Player) {
            Player player = (Player)shooter;
            UUID playerId = player.getUniqueId();
            // Players in goto__2 or long__2 can never throw pearls. Others are blocked only while
            // they are in someone's tether set.
            if (!this.do__3.goto__2.contains(playerId) && !this.do__3.long__2.contains(playerId)) {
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
      // Only pearl and chorus teleports are checked. All other causes pass.
      if (cause == PlayerTeleportEvent.TeleportCause.CHORUS_FRUIT || cause == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
         if (!this.do__3.goto__2.contains(playerId) && !this.do__3.long__2.contains(playerId)) {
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
      if (event.getItem().getType() == Material.CHORUS_FRUIT) {
         Player player = event.getPlayer();
         UUID playerId = player.getUniqueId();
         if (!this.do__3.goto__2.contains(playerId) && !this.do__3.long__2.contains(playerId)) {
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
      final UUID playerId = player.getUniqueId();
      if (this.do__3.long__2.contains(playerId)) {
         // The check waits one tick so that hasWildTrim reads the armor as it is after the change,
         // not before it. A player still in long__2 without the trim is removed from it; a player
         // in goto__2 ends the form through if__4.
         Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            if (!this.hasWildTrim(player)) {
               this.do__3.long__2.remove(playerId);
               player.sendMessage(ChatColor.RED + "Transformation cancelled - armor removed!");
            }

         }, 1L);
      }

      if (this.do__3.goto__2.contains(playerId)) {
         Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            if (!this.hasWildTrim(player)) {
               this.if__4(player, true);
               player.sendMessage(ChatColor.RED + "Wild form ended - armor removed!");
            }

         }, 1L);
      }
   }

   @EventHandler
   public void onHotbarChange(PlayerItemHeldEvent event) {
      Player player = event.getPlayer();
      if (player.isSneaking()) {
         int newSlot = event.getNewSlot();
         boolean inWild = this.do__3.goto__2.contains(player.getUniqueId());
         // Sneaking while selecting slot 0 (the "Shift+1" shown in the status line) starts the
         // form. This needs no current or pending form, the "wild" cooldown check to pass, and a
         // Wild trim.
         if (newSlot == 0 && !inWild && !this.do__3.long__2.contains(player.getUniqueId()) && this.cooldowns.isAbilityEnabled("wild") && this.hasWildTrim(player)) {
            // The region check runs only when WorldGuard is loaded.
            if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null && !divi.powerTrims.else_.WorldGuardHook.isAllowed(player)) {
               player.sendMessage(ChatColor.RED + "You cannot use abilities in this region!");
               return;
            }

            TrimUltimateActivateEvent activateEvent = new TrimUltimateActivateEvent(player, TrimPattern.WILD, "Wild");
            Bukkit.getPluginManager().callEvent(activateEvent);
            if (activateEvent.isCancelled()) {
               return;
            }

            // Cancelling keeps the held slot unchanged.
            event.setCancelled(true);
            this.ability.if__3(player);
         }

         // inWild was read before any start above, so the same keypress cannot also trigger an
         // ability. Slots 6, 7 and 8 trigger Slam, Trap and Toxin.
         if (inWild) {
            switch (newSlot) {
               case 6:
                  event.setCancelled(true);
                  final Player player3 = player;
                  UUID playerId = player3.getUniqueId();
                  long currentTime = System.currentTimeMillis();
                  Long lastUse = this.do__3.catch__2.get(playerId);
                  // remaining is truncated to whole seconds, e.g. a 10000 ms cooldown with 2500 ms
                  // elapsed shows 7s.
                  if (lastUse != null && currentTime - lastUse < this.do__3.final_) {
                     long remaining = (this.do__3.final_ - (currentTime - lastUse)) / 1000L;
                     player3.sendMessage(ChatColor.RED + "Slam on cooldown! (" + remaining + "s)");
                  } else {
                     Set<LivingEntity> targets = this.do__3.break__2.get(playerId);
                     if (targets != null && !targets.isEmpty()) {
                        // The cooldown is stamped only when there is at least one target. Pressing
                        // with no tethers costs nothing.
                        this.do__3.catch__2.put(playerId, currentTime);
                        Location loc = player3.getLocation();
                        World world = player3.getWorld();
                        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.5F, 0.6F);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.5F, 0.5F);
                        // A single tethered target gets double duration and one extra amplifier
                        // level. Two or more targets get the base values.
                        final boolean solo = targets.size() == 1;
                        final int multiplier = solo ? 2 : 1;
                        final int bonusAmp = solo ? 1 : 0;
                        Iterator<LivingEntity> targetIterator = targets.iterator();

                        while(targetIterator.hasNext()) {
                           LivingEntity candidate = targetIterator.next();
                           if (candidate.isValid() && !candidate.isDead()) {
                              final LivingEntity target = candidate;
                              // Launches the target up to three times, then applies weakness
                              this.do__3.true__2.put(player3.getUniqueId(), new BukkitRunnable() {
                                 private int ticks = 0;
                                 private int airTicks = 0;
                                 private boolean leaping = false;
                                 private boolean falling = false;

                                 public final void run() {
                                    if (target.isValid() && !target.isDead() && this.ticks < 3 && player3.isOnline() && do_.this.do__3.goto__2.contains(player3.getUniqueId())) {
                                       // A target that is not mid-slam is launched again on the
                                       // next run, until three slams have been counted.
                                       if (!this.leaping) {
                                          if (target instanceof Player) {
                                             Player targetPlayer = (Player)target;
                                             divi.powerTrims.if_.AntiCheatCompat.verticalBoost(do_.this.plugin, targetPlayer, 1.5, "wild_ult_slam", 20);
                                          } else {
                                             // Non-player targets get a straight 1.5 upward
                                             // velocity. Players go through the helper under the
                                             // tag "wild_ult_slam".
                                             target.setVelocity(new Vector(0.0, 1.5, 0.0));
                                          }

                                          this.leaping = true;
                                          this.falling = false;
                                          do_.this.spawnSwing(player3, target);
                                          target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0F, 1.5F);
                                       }

                                       // Falling only counts once the target is moving down faster
                                       // than 0.1 per tick after a launch. A landing is accepted
                                       // only after that.
                                       if (this.leaping && !this.falling && target.getVelocity().getY() < -0.1) {
                                          this.falling = true;
                                       }

                                       if (this.falling && target.isOnGround()) {
                                          do_.slamImpact(target);
                                          ++this.ticks;
                                          this.leaping = false;
                                          this.falling = false;
                                          this.airTicks = 0;
                                       }

                                       // If the target has not landed within 20 runs (about a
                                       // second at one run per tick), the slam counts anyway. This
                                       // stops a target stuck in the air from holding the loop
                                       // open. After a landing this counter restarts at 1, because
                                       // it increments on that same run.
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
                                          // for a single target. The duration is try__2 ticks,
                                          // doubled for a single target.
                                          target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, do_.this.do__3.try__2 * multiplier, 0 + bonusAmp, false, true, true));
                                       }

                                       do_.this.do__3.true__2.remove(player3.getUniqueId());
                                       this.cancel();
                                    }
                                 }
                              }.runTaskTimer(this.plugin, 0L, 1L));
                           }
                        }

                        player3.sendMessage(ChatColor.DARK_GREEN + "Slam!");
                     } else {
                        player3.sendMessage(ChatColor.RED + "No tethered enemies!");
                     }
                  }
                  break;
               case 7:
                  event.setCancelled(true);
                  final Player player2 = player;
                  UUID playerId2 = player2.getUniqueId();
                  long currentTime2 = System.currentTimeMillis();
                  Long lastUse2 = this.do__3.class_.get(playerId2);
                  if (lastUse2 != null && currentTime2 - lastUse2 < this.do__3.float_) {
                     long remaining = (this.do__3.float_ - (currentTime2 - lastUse2)) / 1000L;
                     player2.sendMessage(ChatColor.RED + "Trap on cooldown! (" + remaining + "s)");
                  } else {
                     Set<LivingEntity> targets2 = this.do__3.break__2.get(playerId2);
                     if (targets2 != null && !targets2.isEmpty()) {
                        int currentFood = player2.getFoodLevel();
                        // Trap needs at least one food point and consumes all food and saturation.
                        // The food taken sets the hold time below.
                        if (currentFood <= 0) {
                           player2.sendMessage(ChatColor.RED + "Not enough hunger to use Trap!");
                           return;
                        }

                        this.do__3.class_.put(playerId2, currentTime2);
                        player2.setFoodLevel(0);
                        player2.setSaturation(0.0F);
                        Location loc2 = player2.getLocation();
                        World world2 = player2.getWorld();
                        world2.playSound(loc2, Sound.BLOCK_GLASS_BREAK, 1.5F, 0.5F);
                        world2.playSound(loc2, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5F, 0.8F);
                        world2.playSound(loc2, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0F, 1.5F);
                        // The hold is 10 ticks per food point, e.g. 20 food gives 200 ticks. A
                        // single target adds the same again.
                        final int baseDuration = currentFood * 10;
                        boolean solo2 = targets2.size() == 1;
                        // A single target is held twice as long
                        final int durationMultiplier = solo2 ? baseDuration : 0;
                        Iterator<LivingEntity> targetIterator = targets2.iterator();

                        while(targetIterator.hasNext()) {
                           LivingEntity candidate = targetIterator.next();
                           if (candidate.isValid() && !candidate.isDead()) {
                              Location center = candidate.getLocation();
                              UUID targetId = candidate.getUniqueId();
                              HashMap<Location, Material> originalBlocks = null;
                              // A target already listed in assert_ gets no second cage.
                              // originalBlocks then stays null, so the caster sees the "cannot
                              // place" message for that target.
                              if (!this.do__3.assert_.containsKey(targetId)) {
                                 Map<Location, Material> placed = new HashMap<>();
                                 // These are the eight x/z neighbours around the target's block
                                 // column, excluding the center.
                                 int[][] wallOffsets = new int[][]{{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};
                                 List<Location> trapBlocks = new ArrayList<>();

                                 // Moss rings at y+0 and y+3, fence walls at y+1 and y+2
                                 for(int i = 0; i < wallOffsets.length; ++i) {
                                    int[] wallOffset = wallOffsets[i];
                                    Location pos = center.clone().add((double)wallOffset[0], 0.0, (double)wallOffset[1]);
                                    // Snapping Y to the block grid keeps each ring at a
                                    // whole-block height. The x/z values are floored when the
                                    // block is looked up.
                                    pos.setY(pos.getBlockY());
                                    trapBlocks.add(pos);
                                 }

                                 for(int i = 0; i < wallOffsets.length; ++i) {
                                    int[] wallOffset = wallOffsets[i];
                                    Location pos = center.clone().add((double)wallOffset[0], 3.0, (double)wallOffset[1]);
                                    pos.setY(pos.getBlockY());
                                    trapBlocks.add(pos);
                                 }

                                 // These are the same eight neighbours in another order. They are
                                 // used for the fence columns at y+1 and y+2.
                                 int[][] cornerOffsets = new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {0, -1}, {1, 0}, {0, 1}, {-1, 0}};

                                 for(int i = 0; i < cornerOffsets.length; ++i) {
                                    int[] wallOffset = cornerOffsets[i];

                                    for(int y = 1; y <= 2; ++y) {
                                       Location pos = center.clone().add((double)wallOffset[0], (double)y, (double)wallOffset[1]);
                                       pos.setY(pos.getBlockY());
                                       trapBlocks.add(pos);
                                    }
                                 }

                                 // All 32 positions are checked before any block changes, so a
                                 // cage is either placed whole or not at all.
                                 boolean canPlace = true;
                                 Iterator<Location> blockIterator = trapBlocks.iterator();

                                 while(blockIterator.hasNext()) {
                                    Location pos = blockIterator.next();
                                    Material mat = pos.getBlock().getType();
                                    // Containers, portals and similar blocks may not be replaced
                                    if (!mat.isAir() && (mat.name().contains("CHEST") || mat.name().contains("SHULKER") || mat.name().contains("BARREL") || mat.name().contains("SPAWNER") || mat.name().contains("FURNACE") || mat.name().contains("HOPPER") || mat.name().contains("DISPENSER") || mat.name().contains("DROPPER") || mat.name().contains("BEACON") || mat.name().contains("CONDUIT") || mat.name().contains("LECTERN") || mat.name().contains("ENCHANTING") || mat.name().contains("ANVIL") || mat.name().contains("BREWING") || mat == Material.BEDROCK || mat == Material.END_PORTAL_FRAME || mat == Material.END_PORTAL || mat == Material.NETHER_PORTAL)) {
                                       canPlace = false;
                                       break;
                                    }

                                    // The block is refused only when both checks fail: the target
                                    // check, and the per-position check. The per-position check
                                    // counts as passed when its preconditions do not hold.
                                    if (Bukkit.getPluginManager().isPluginEnabled("WorldGuard")
                                            && !divi.powerTrims.else_.WorldGuardHook.isAllowed(candidate instanceof Player ? (Player)candidate : null)
                                            && !(pos != null && divi.powerTrims.else_.WorldGuardHook.abilityFlag != null && divi.powerTrims.else_.WorldGuardHook.isWorldGuardEnabled() ? divi.powerTrims.else_.WorldGuardHook.testAbilityState(pos, null) : true)) {
                                       canPlace = false;
                                       break;
                                    }
                                 }

                                 if (canPlace) {
                                    // Placement must walk trapBlocks in the same order it was
                                    // built: 8 moss at y+0, 8 moss at y+3, then 16 fences. The
                                    // material type changes at idx 8, 16 and 32 depend on that
                                    // order.
                                    int idx = 0;

                                    Location blockLoc;
                                    for(int i = 0; i < wallOffsets.length; ++i) {
                                       blockLoc = trapBlocks.get(idx++);
                                       // Only the Material of each block is recorded, so restoring
                                       // resets the block type and nothing else. The key is cloned
                                       // so the stored Location stays fixed.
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

                                    // The cast holds because placed was created as a HashMap.
                                    this.do__3.assert_.put(targetId, (HashMap<Location, Material>) placed);
                                    originalBlocks = (HashMap<Location, Material>)placed;
                                 }
                              }

                              if (originalBlocks == null) {
                                 player2.sendMessage(ChatColor.RED + "Cannot place trap cage here!");
                              } else {
                                 LivingEntity target = candidate;
                                 Location trapCenter = center.clone();
                                 HashMap<Location, Material> blocksRef = originalBlocks;
                                 // The task below runs every 2 ticks for totalDuration / 2 runs,
                                 // so it lasts about totalDuration ticks, matching the potion
                                 // effects. For example, 20 food gives 200 ticks, or 400 for a
                                 // single target.
                                 final int totalDuration = baseDuration + durationMultiplier;
                                 // Slowness 255 and jump boost 250 hold the target in place.
                                 // Ambient, particles and icon are all off.
                                 candidate.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, totalDuration, 255, false, false, false));
                                 candidate.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, totalDuration, 250, false, false, false));
                                 // Only players get the ensnare handle. It is closed when the cage
                                 // task ends.
                                 divi.powerTrims.if_.AntiCheatCompat.Handle ensnare = candidate instanceof Player ? divi.powerTrims.if_.AntiCheatCompat.flightWindow(this.plugin, (Player)candidate, "wild_ult_ensnare", totalDuration / 2 + 10, false) : null;
                                 final divi.powerTrims.if_.AntiCheatCompat.Handle finalEnsnare = ensnare;
                                 // Holds the target in the cage, then restores the replaced blocks
                                 this.do__3.false__2.put(player2.getUniqueId(), new BukkitRunnable() {
                                    private int ticks = 0;

                                    public final void run() {
                                       if (this.ticks < totalDuration / 2 && target.isValid() && !target.isDead() && player2.isOnline()) {
                                          // 0.25 is the squared distance, so the target is pulled
                                          // back once it drifts more than half a block from the
                                          // cage center.
                                          if (target.getLocation().distanceSquared(trapCenter) > 0.25) {
                                             if (target instanceof Player) {
                                                Player targetPlayer = (Player)target;
                                                divi.powerTrims.if_.AntiCheatCompat.teleport(do_.this.plugin, targetPlayer, trapCenter, "wild_ult_ensnare");
                                             } else {
                                                target.teleport(trapCenter);
                                             }
                                          }

                                          // Particles appear every 4 runs, which is every 8 ticks
                                          // at this task's period.
                                          if (this.ticks % 4 == 0) {
                                             world2.spawnParticle(Particle.COMPOSTER, trapCenter.clone().add(0.0, 1.0, 0.0), 3, 0.3, 0.5, 0.3, 0.0);
                                             world2.spawnParticle(Particle.SPORE_BLOSSOM_AIR, trapCenter.clone().add(0.0, 1.5, 0.0), 2, 0.4, 0.4, 0.4, 0.0);
                                          }

                                          ++this.ticks;
                                       } else {
                                          // The cage is torn down whichever condition ended the
                                          // loop: time up, target invalid or dead, or caster
                                          // offline.
                                          if (blocksRef != null) {
                                             Iterator<Map.Entry<Location, Material>> restoreIterator = blocksRef.entrySet().iterator();

                                             while(restoreIterator.hasNext()) {
                                                Map.Entry<Location, Material> entry = restoreIterator.next();
                                                entry.getKey().getBlock().setType(entry.getValue());
                                             }
                                          }

                                          // Removing the assert_ entry lets the same target be
                                          // caged again later.
                                          do_.this.do__3.assert_.remove(target.getUniqueId());
                                          do_.this.do__3.false__2.remove(player2.getUniqueId());
                                          if (finalEnsnare != null) {
                                             finalEnsnare.close();
                                          }

                                          world2.playSound(trapCenter, Sound.BLOCK_CHAIN_BREAK, 1.0F, 1.2F);
                                          world2.spawnParticle(Particle.COMPOSTER, trapCenter.clone().add(0.0, 1.0, 0.0), 20, 0.5, 0.5, 0.5, 0.1);
                                          this.cancel();
                                       }
                                    }
                                 }.runTaskTimer(this.plugin, 0L, 2L));
                                 world2.playSound(center, Sound.BLOCK_SCULK_CATALYST_BLOOM, 1.0F, 0.6F);
                              }
                           }
                        }

                        player2.sendMessage(ChatColor.DARK_GREEN + "Trap! (-" + currentFood + " hunger)");
                     } else {
                        player2.sendMessage(ChatColor.RED + "No tethered enemies!");
                     }
                  }
                  break;
               case 8:
                  event.setCancelled(true);
                  final Player player1 = player;
                  UUID playerId3 = player1.getUniqueId();
                  long currentTime3 = System.currentTimeMillis();
                  Long lastUse3 = this.do__3.const_.get(playerId3);
                  if (lastUse3 != null && currentTime3 - lastUse3 < this.do__3.short_) {
                     long remaining = (this.do__3.short_ - (currentTime3 - lastUse3)) / 1000L;
                     player1.sendMessage(ChatColor.RED + "Toxin on cooldown! (" + remaining + "s)");
                     return;
                  }

                  Set<LivingEntity> targets3 = this.do__3.break__2.get(playerId3);
                  if (targets3 != null && !targets3.isEmpty()) {
                     this.do__3.const_.put(playerId3, currentTime3);
                     Location loc4 = player1.getLocation();
                     World world3 = player1.getWorld();
                     world3.playSound(loc4, Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 1.3F, 0.7F);
                     world3.playSound(loc4, Sound.ENTITY_ELDER_GUARDIAN_CURSE, 0.8F, 1.5F);
                     final boolean singleTarget = targets3.size() == 1;
                     final int durationBonus = singleTarget ? 2 : 1;
                     final int amplifierBonus = singleTarget ? 1 : 0;
                     Iterator<LivingEntity> targetIterator = targets3.iterator();

                     while(targetIterator.hasNext()) {
                        LivingEntity candidate = targetIterator.next();
                        if (candidate.isValid() && !candidate.isDead()) {
                           // The flight aims at 60% of the target's height.
                           final Location projectileCenter = candidate.getLocation().add(0.0, candidate.getHeight() * 0.6, 0.0);
                           final LivingEntity projectileTarget = candidate;
                           final Player projectileCaster = player1;
                           World casterWorld = projectileCaster.getWorld();
                           Location spawnPos = projectileCaster.getLocation().add(0.0, 1.2, 0.0);
                           final BlockDisplay projectile = (BlockDisplay)casterWorld.spawn(spawnPos, BlockDisplay.class, (display) -> {
                              display.setBlock(Material.SCULK.createBlockData());
                              display.setTransformation(new Transformation(new Vector3f(-0.4F, -0.4F, -0.4F), new AxisAngle4f(0.0F, 0.0F, 0.0F, 1.0F), new Vector3f(0.8F, 0.8F, 0.8F), new AxisAngle4f(0.0F, 0.0F, 0.0F, 1.0F)));
                              display.setGlowing(true);
                              display.setGlowColorOverride(Color.fromRGB(50, 120, 50));
                           });
                           final Vector direction = projectileCenter.toVector().subtract(spawnPos.toVector());
                           double distance = direction.length();
                           direction.normalize();
                           // There is one step per 0.8 blocks, e.g. a distance of 10 gives
                           // ceil(12.5) = 13 runs at one tick each. The aim point is fixed at
                           // launch, so a target that moves is not followed.
                           final int totalSteps = (int)Math.ceil(distance / 0.8);
                           // Moves the sculk projectile toward the target, then applies wither on arrival
                           this.do__3.throw__2.put(projectileCaster.getUniqueId(), new BukkitRunnable() {
                              private int ticks = 0;

                              public final void run() {
                                 // Every exit lands in the else branch: arrival, the caster going
                                 // offline or leaving goto__2, or the target becoming invalid. So
                                 // wither is applied even when the flight is cut short, as long as
                                 // the target is still alive.
                                 if (this.ticks < totalSteps && projectileTarget.isValid() && projectileCaster.isOnline() && do_.this.do__3.goto__2.contains(projectileCaster.getUniqueId())) {
                                    // progress reaches (totalSteps - 1) / totalSteps at most. The
                                    // display is removed on the run after that, before it reaches
                                    // the exact aim point.
                                    double progress = (double)this.ticks / (double)totalSteps;
                                    Location currentPos = spawnPos.clone().add(direction.clone().multiply(progress * distance));
                                    projectile.teleport(currentPos);
                                    // The display turns 20 degrees per tick.
                                    float rotation = (float)(this.ticks * 20);
                                    projectile.setRotation(rotation, 0.0F);

                                    int p;
                                    double angle;
                                    for(p = 0; p < 6; ++p) {
                                       // Six particles are evenly spaced on a 0.6 radius ring,
                                       // which turns 0.5 radians per tick.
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
                                    projectile.remove();
                                    if (projectileTarget.isValid() && !projectileTarget.isDead()) {
                                       // The wither amplifier is 1 (level II), or 2 (level III)
                                       // for a single target. The duration is byte__2 ticks,
                                       // doubled for a single target.
                                       projectileTarget.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, do_.this.do__3.byte__2 * durationBonus, 1 + amplifierBonus, false, true, true));
                                       Location impactLoc = projectileTarget.getLocation().add(0.0, 1.0, 0.0);
                                       casterWorld.spawnParticle(Particle.WITCH, impactLoc, 40, 0.6, 0.6, 0.6, 0.1);
                                       casterWorld.spawnParticle(Particle.SCULK_CHARGE_POP, impactLoc, 20, 0.5, 0.5, 0.5, 0.05);
                                       casterWorld.spawnParticle(Particle.EXPLOSION, impactLoc, 2, 0.3, 0.3, 0.3, 0.0);
                                       casterWorld.playSound(impactLoc, Sound.ENTITY_SPLASH_POTION_BREAK, 1.0F, 0.5F);
                                       casterWorld.playSound(impactLoc, Sound.ENTITY_WITHER_HURT, 0.6F, 1.5F);
                                    }

                                    do_.this.do__3.throw__2.remove(projectileCaster.getUniqueId());
                                    this.cancel();
                                 }
                              }
                           }.runTaskTimer(this.plugin, 0L, 1L));
                        }
                     }

                     player1.sendMessage(ChatColor.DARK_GREEN + "Toxin!");
                  } else {
                     player1.sendMessage(ChatColor.RED + "No tethered enemies!");
                  }
            }
         }
      }

   }

   public final void if__3(Player player) {
      if (player.isOnline()) {
         final UUID playerId = player.getUniqueId();
         Location loc = player.getLocation();
         World world = loc.getWorld();
         AttributeInstance healthAttribute = divi.powerTrims.byte_.AttributeAccess.maxHealth(player);
         AttributeInstance reachAttribute = divi.powerTrims.byte_.AttributeAccess.scale(player);
         if (healthAttribute != null) {
            // The base values are saved before being overwritten so that if__4 can restore them. A
            // later call replaces the saved value.
            this.do__3.super_.put(playerId, healthAttribute.getBaseValue());
            healthAttribute.setBaseValue(this.do__3.for__2);
         }

         if (reachAttribute != null) {
            this.do__3.switch_.put(playerId, reachAttribute.getBaseValue());
            reachAttribute.setBaseValue(this.do__3.do__3);
         }

         // This heals 10 health (five hearts), never above the new base max for__2.
         player.setHealth(Math.min(player.getHealth() + 10.0, this.do__3.for__2));
         world.playSound(loc, Sound.ENTITY_RAVAGER_ROAR, 2.0F, 1.2F);
         world.spawnParticle(Particle.HAPPY_VILLAGER, loc.clone().add(0.0, 1.0, 0.0), 30, 1.0, 1.0, 1.0, 0.1);
         player.sendMessage(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "The jungle flows through you!");
         // The player is added only after the attributes are set. The tick and expiry tasks both
         // stop once the player leaves this set.
         this.do__3.goto__2.add(playerId);
         // Keeps the tethers to nearby players updated while Wild form lasts
         final BukkitTask tickTask = (new BukkitRunnable() {
            private int tick = 0;

            public final void run() {
               if (player.isOnline() && do_.this.do__3.goto__2.contains(playerId)) {
                  Location playerLoc = player.getLocation().add(0.0, 1.0, 0.0);
                  double radius = do_.this.do__3.int__2;
                  // This is a per-caster map from target UUID to that target's tether displays,
                  // created on first use.
                  Map<UUID, List<BlockDisplay>> activeTethers = (Map)do_.this.do__3.while__2.computeIfAbsent(playerId, (k) -> {
                     return new ConcurrentHashMap<>();
                  });
                  // Players tethered on an earlier run stay tethered while online, alive and in
                  // the caster's world, with no radius check. Only new tethers need to be within
                  // the radius below.
                  Set<LivingEntity> previouslyTethered = do_.this.do__3.break__2.getOrDefault(playerId, new HashSet<>());
                  Set<UUID> currentUUIDs = new HashSet<>();
                  Set<LivingEntity> currentTethered = new HashSet<>();
                  Iterator<LivingEntity> tetheredIterator = previouslyTethered.iterator();

                  while(tetheredIterator.hasNext()) {
                     LivingEntity entity = tetheredIterator.next();
                     if (entity instanceof Player) {
                        Player target = (Player)entity;
                        if (target.isOnline() && !target.isDead() && target.getWorld().equals(player.getWorld())) {
                           currentUUIDs.add(target.getUniqueId());
                           currentTethered.add(target);
                           double distance = target.getLocation().distance(playerLoc);
                           do_.this.drawTether(player, target, activeTethers, this.tick);
                           do_.this.pullToward(player, target, distance);
                           // Every fifth run, hunger is drained from the target and given to the caster
                           if (this.tick % 5 == 0) {
                              int targetHunger = target.getFoodLevel();
                              if (targetHunger > 0) {
                                 // targetCount is the size of currentTethered at this point in the
                                 // loop, and a count of 1 doubles the drain. For example, new__2 =
                                 // 1.5 gives ceil(1.5) = 2 points, or ceil(3.0) = 3 when doubled.
                                 // The target never drops below 0 and the caster never rises above
                                 // 20.
                                 int targetCount = currentTethered.size();
                                 int hungerMult = targetCount == 1 ? 2 : 1;
                                 int drainAmount = (int)Math.ceil(do_.this.do__3.new__2 * hungerMult);
                                 target.setFoodLevel(Math.max(0, targetHunger - drainAmount));
                                 int playerHunger = player.getFoodLevel();
                                 player.setFoodLevel(Math.min(20, playerHunger + drainAmount));
                              }
                           }
                        }
                     }
                  }

                  // The search is a cube of half-size radius around a point one block above the
                  // caster's feet.
                  Iterator<Entity> nearbyIterator = player.getWorld().getNearbyEntities(playerLoc, radius, radius, radius).iterator();

                  while(nearbyIterator.hasNext()) {
                     Entity nearby = nearbyIterator.next();
                     if (!nearby.equals(player) && nearby instanceof Player) {
                        Player nearbyPlayer = (Player)nearby;
                        if (!nearbyPlayer.isDead()) {
                           UUID nearbyUUID = nearbyPlayer.getUniqueId();
                           // Players already handled above are skipped, so no tether is drawn
                           // twice. Pairs for which trims.if__6 returns true are skipped as well.
                           if (!currentUUIDs.contains(nearbyUUID) && (do_.this.trims == null || !do_.this.trims.isTrusted(player.getUniqueId(), nearbyPlayer.getUniqueId()))) {
                              currentUUIDs.add(nearbyUUID);
                              currentTethered.add(nearbyPlayer);
                              double dist = nearbyPlayer.getLocation().distance(playerLoc);
                              do_.this.drawTether(player, nearbyPlayer, activeTethers, this.tick);
                              do_.this.pullToward(player, nearbyPlayer, dist);
                           }
                        }
                     }
                  }

                  // Displays for any target not tethered on this run are despawned.
                  Set<UUID> toRemove = new HashSet<>(activeTethers.keySet());
                  toRemove.removeAll(currentUUIDs);
                  Iterator<UUID> removeIterator = toRemove.iterator();

                  while(removeIterator.hasNext()) {
                     UUID removeId = removeIterator.next();
                     do_.removeDisplays(activeTethers, removeId);
                  }

                  // break__2 is replaced with a fresh set every run. isTethered and the slot
                  // abilities read this set.
                  do_.this.do__3.break__2.put(playerId, currentTethered);
                  if (this.tick % 5 == 0) {
                     // This runs every 5 runs of a 4-tick task, which is once per second.
                     player.getWorld().spawnParticle(Particle.COMPOSTER, playerLoc, 3, 0.3, 0.5, 0.3, 0.02);
                  }

                  ++this.tick;
               } else {
                  this.cancel();
               }
            }
         }).runTaskTimer(this.plugin, 0L, 4L);
         this.do__3.null__2.put(playerId, tickTask);
         // The expiry is if__3 seconds from now, e.g. if__3 = 30 gives now + 30000 ms.
         long expiryTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(this.do__3.if__3);
         this.do__3.void__2.put(playerId, expiryTime);
         // The check runs once per second, so the form can last up to one second past its expiry.
         // Leaving, or losing the void__2 entry, also ends it.
         BukkitTask expiryTask = (new BukkitRunnable() {
            public final void run() {
               if (player.isOnline() && do_.this.do__3.void__2.containsKey(playerId)) {
                  long endTime = do_.this.do__3.void__2.getOrDefault(playerId, 0L);
                  if (System.currentTimeMillis() > endTime) {
                     do_.this.if__4(player, true);
                     this.cancel();
                  }

               } else {
                  do_.this.if__4(player, true);
                  this.cancel();
               }
            }
         }).runTaskTimer(this.plugin, 0L, 20L);
         this.do__3.this__2.put(playerId, expiryTask);
      }
   }

   public final void if__4(Player player, boolean playEffects) {
      UUID playerId = player.getUniqueId();
      // The saved base values are read before if__11 runs. Restoration below uses these copies.
      Double originalHealth = this.do__3.super_.get(playerId);
      Double originalReach = this.do__3.switch_.get(playerId);
      // Out of the form first, so if__11 does not end it a second time.
      this.do__3.goto__2.remove(playerId);
      this.if__11(playerId);
      if (playEffects) {
         player.sendMessage(ChatColor.GRAY + "The jungle's power fades...");
      }

      AttributeInstance healthAttribute = divi.powerTrims.byte_.AttributeAccess.maxHealth(player);
      AttributeInstance reachAttribute = divi.powerTrims.byte_.AttributeAccess.scale(player);
      if (healthAttribute != null && originalHealth != null) {
         healthAttribute.setBaseValue(originalHealth);
      }

      if (reachAttribute != null && originalReach != null) {
         reachAttribute.setBaseValue(originalReach);
      }

      // Health is clamped to the restored maximum so it never exceeds the new cap.
      double newMaxHealth = divi.powerTrims.byte_.AttributeAccess.maxHealthOf(player);
      if (player.getHealth() > newMaxHealth) {
         player.setHealth(newMaxHealth);
      }

      Location loc = player.getLocation();
      loc.getWorld().playSound(loc, Sound.BLOCK_AZALEA_LEAVES_BREAK, 2.0F, 0.8F);
      loc.getWorld().spawnParticle(Particle.COMPOSTER, loc.clone().add(0.0, 1.0, 0.0), 30, 1.0, 1.0, 1.0, 0.1);
   }

   public String do__3(Player player) {
      UUID playerId = player.getUniqueId();
      boolean isInWild = this.do__3.goto__2.contains(playerId);
      if (isInWild) {
         long now = System.currentTimeMillis();
         long endTime = this.do__3.void__2.getOrDefault(playerId, 0L);
         long remaining = endTime - now;
         // Adding 1 to the whole seconds rounds up, e.g. 4500 ms shows 5s and 3000 ms shows 4s.
         // Zero or below shows "Ended".
         String wildStatus = String.valueOf(ChatColor.DARK_GREEN) + "Wild: " + String.valueOf(ChatColor.GREEN) + (remaining > 0L ? remaining / 1000L + 1L + "s" : "Ended");
         String slamCD = formatCooldown("A1", this.do__3.final_, this.do__3.catch__2.get(playerId), now);
         String trapCD = formatCooldown("A2", this.do__3.float_, this.do__3.class_.get(playerId), now);
         String toxinCD = formatCooldown("A3", this.do__3.short_, this.do__3.const_.get(playerId), now);
         return wildStatus + String.valueOf(ChatColor.DARK_GRAY) + " | " + slamCD + String.valueOf(ChatColor.DARK_GRAY) + " | " + trapCD + String.valueOf(ChatColor.DARK_GRAY) + " | " + toxinCD;
      } else {
         return this.hasWildTrim(player) ? String.valueOf(ChatColor.GREEN) + "Ult Ready " + String.valueOf(ChatColor.GRAY) + "(Shift+1)" : "";
      }
   }

   /**
    * A missing lastUse, or an elapsed cooldown, shows a check mark. Otherwise it shows tenths of a
    * second, e.g. 2350 ms shows 2.4.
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

   void drawTether(Player caster, Player target, Map<UUID, List<BlockDisplay>> tethers, int t) {
      UUID targetId = target.getUniqueId();
      Map<UUID, List<BlockDisplay>> casterTethers = this.do__3.while__2.get(caster.getUniqueId());
      // The strand count depends on how many targets the caster has in while__2, counting 1 when
      // there is no entry. A single target gets 3 strands of 10 roots (30 displays), otherwise 1
      // strand (10).
      int targetCount = casterTethers != null ? casterTethers.size() : 1;
      // Start and end offsets; a single target gets three strands
      List<double[]> connectionPoints = new ArrayList<>();
      if (targetCount == 1) {
         connectionPoints.add(new double[]{0.0, 1.0, 0.0, 0.0, target.getHeight() * 0.6, 0.0});
         connectionPoints.add(new double[]{-0.35, 1.3, 0.0, 0.25, target.getHeight() * 0.3, 0.0});
         connectionPoints.add(new double[]{0.35, 1.3, 0.0, -0.25, target.getHeight() * 0.3, 0.0});
      } else {
         connectionPoints.add(new double[]{0.0, 1.0, 0.0, 0.0, target.getHeight() / 2.0, 0.0});
      }

      int totalRoots = connectionPoints.size() * 10;
      List<BlockDisplay> roots = tethers.get(targetId);
      // On first draw the roots spawn at the caster. The loops below grow or shrink the list when
      // the strand count changes, e.g. from 30 to 10 when a second target joins.
      if (roots == null || roots.isEmpty()) {
         roots = new ArrayList<>();
         Location spawnLoc = caster.getLocation();

         for(int i = 0; i < totalRoots; ++i) {
            BlockDisplay root = (BlockDisplay)caster.getWorld().spawn(spawnLoc, BlockDisplay.class, (display) -> {
               display.setBlock(Material.MANGROVE_ROOTS.createBlockData());
            });
            roots.add(root);
         }

         tethers.put(targetId, roots);
      }

      Location spawnLoc = caster.getLocation();
      while(roots.size() < totalRoots) {
         BlockDisplay newRoot = (BlockDisplay)caster.getWorld().spawn(spawnLoc, BlockDisplay.class, (display) -> {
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

      for(int pointIdx = 0; pointIdx < connectionPoints.size(); ++pointIdx) {
         double[] offsets = connectionPoints.get(pointIdx);
         Location start = caster.getLocation();
         Location end = target.getLocation();
         Location startPos = start.clone().add(offsets[0], offsets[1], offsets[2]);
         Location endPos = end.clone().add(offsets[3], offsets[4], offsets[5]);
         Vector direction = endPos.toVector().subtract(startPos.toVector());
         double rawDistance = direction.length();
         // Strands shorter than 0.5 blocks are skipped, and their roots stay where they were last
         // placed.
         if (!(rawDistance < 0.5)) {
            direction.normalize();
            int rootsPerPoint = 10;

            for(int i = 0; i < rootsPerPoint && rootIndex < roots.size(); ++i) {
               // progress runs from 1/11 to 10/11, so no root sits on either end point.
               double progress = (double)(i + 1) / ((double)rootsPerPoint + 1.0);
               Location rootPos = startPos.clone().add(direction.clone().multiply(progress * rawDistance));
               // The strand sags most in its middle
               double sagOffset = -Math.sin(progress * Math.PI) * 0.4 * (rawDistance / this.do__3.int__2);
               rootPos.add(0.0, sagOffset, 0.0);
               BlockDisplay root = roots.get(rootIndex++);
               if (root.isValid()) {
                  root.teleport(rootPos);
                  float maxLength = 0.5F;
                  // Each root is 0.08 long per block of strand length, capped at 0.5, which is
                  // reached at 6.25 blocks.
                  float calculatedLength = (float)Math.min(rawDistance * 0.08F, (double)maxLength);
                  // The wave turns each root 15 degrees per run, with a 30 degree offset between
                  // neighbouring roots.
                  float wave = (float)((t * 15 + i * 30) % 360);
                  Vector3f scale = new Vector3f(0.25F, 0.25F, calculatedLength);
                  Vector3f translation = new Vector3f(-0.25F / 2.0F, -0.25F / 2.0F, -calculatedLength / 2.0F);
                  root.setTransformation(new Transformation(translation, new AxisAngle4f((float)Math.toRadians((double)wave), 0.0F, 0.0F, 1.0F), scale, new AxisAngle4f(0.0F, 0.0F, 0.0F, 1.0F)));
               }
            }

            World casterWorld = caster.getWorld();
            int tCopy = t;
            double distCopy = rawDistance;
            Vector dirCopy = direction;
            Location startPosCopy = startPos;
            World worldCopy = casterWorld;
            Vector perpendicular1;
            // The cross product uses the up axis unless the strand is nearly vertical. A vertical
            // strand would make that product close to zero.
            if (Math.abs(dirCopy.getY()) < 0.9) {
               perpendicular1 = dirCopy.clone().crossProduct(new Vector(0, 1, 0)).normalize();
            } else {
               perpendicular1 = dirCopy.clone().crossProduct(new Vector(1, 0, 0)).normalize();
            }

            Vector perpendicular2 = dirCopy.clone().crossProduct(perpendicular1).normalize();

            // Particle helix wound around the strand
            for(int j = 0; j < 6; ++j) {
               double helixProgress = (double)j / (double)6;
               double angle = helixProgress * distCopy * 2.0 + (double)tCopy * 0.3;
               double radius = 0.35;
               double offset1 = Math.cos(angle) * radius;
               double offset2 = Math.sin(angle) * radius;
               Location particleLoc = startPosCopy.clone().add(dirCopy.clone().multiply(helixProgress * distCopy));
               particleLoc.add(perpendicular1.clone().multiply(offset1));
               particleLoc.add(perpendicular2.clone().multiply(offset2));
               if (j % 2 == 0) {
                  worldCopy.spawnParticle(Particle.SPORE_BLOSSOM_AIR, particleLoc, 1, 0.05, 0.05, 0.05, 0.0);
               } else {
                  worldCopy.spawnParticle(Particle.HAPPY_VILLAGER, particleLoc, 1, 0.05, 0.05, 0.05, 0.0);
               }
            }
         }
      }

   }

   void pullToward(Player caster, Player target, double distance) {
      double safeDistance = 4.0;
      // Example pulls: distance 5 gives 0.15, 6 gives about 0.42, and 7 gives about 0.78. Beyond 7
      // the pull is 0.8.
      if (distance > safeDistance) {
         // Pull grows with distance beyond the safe range, capped at 0.8
         double pullStrength;
         if (distance <= 7.0) {
            double distanceFactor = distance - safeDistance;
            pullStrength = Math.pow(distanceFactor, 1.5) * 0.15;
         } else {
            pullStrength = 0.8;
         }

         pullStrength = Math.min(pullStrength, 0.8);
         Location casterLoc = caster.getLocation();
         Location targetLoc = target.getLocation();
         Vector pullDirection = casterLoc.toVector().subtract(targetLoc.toVector()).normalize();
         pullDirection.multiply(pullStrength);
         // A grounded target gets at least 0.15 upward and 1.5 times the horizontal pull.
         if (target.isOnGround()) {
            pullDirection.setY(Math.max(pullDirection.getY(), 0.15));
            pullDirection.setX(pullDirection.getX() * 1.5);
            pullDirection.setZ(pullDirection.getZ() * 1.5);
         }

         target.setSprinting(false);
         Vector currentVelocity = target.getVelocity();
         // The pull adds to the target's current velocity rather than replacing it.
         Vector newVelocity = currentVelocity.add(pullDirection);
         // The upward speed is capped at 0.5, whatever the current velocity was.
         newVelocity.setY(Math.min(newVelocity.getY(), 0.5));
         divi.powerTrims.if_.AntiCheatCompat.launchVelocity(this.plugin, target, newVelocity, "wild_ult_tether", 16);
      }

   }

   /**
    * This removes the target's entry and despawns every display in it that is still valid.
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
    * This drops every tether list this caster owns and despawns their displays.
    */
   private void clearDisplays(UUID id) {
      Map<UUID, List<BlockDisplay>> displays = this.do__3.while__2.remove(id);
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
    * This draws a ring of 20 dirt bursts at radius 1.5 around where the target landed.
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
    * The arm rises for runs 0 to 4: pitch goes from -45 to 15 and height from 1.5 to 2.7. It
    * swings for runs 5 to 8: pitch goes from 40 to 115 and height from 2.2 to 0.7. It is removed
    * on the tenth run, 18 ticks in. Both positions are fixed at the start.
    */
   void spawnSwing(Player caster, LivingEntity target) {
      World world = caster.getWorld();
      Location casterLoc = caster.getLocation();
      final Location targetLoc = target.getLocation();
      final BlockDisplay arm = (BlockDisplay)world.spawn(casterLoc.clone().add(0.0, 1.5, 0.0), BlockDisplay.class, (display) -> {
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
            if (this.ticks > 8) {
               arm.remove();
               this.cancel();
            } else {
               Vector dir = targetLoc.toVector().subtract(casterLoc.toVector()).normalize();
               float yaw = (float)Math.toDegrees(Math.atan2(-dir.getX(), dir.getZ()));
               if (this.ticks <= 4) {
                  float pitch = (float)(-45 + this.ticks * 15);
                  Location armLoc = casterLoc.clone().add(0.0, 1.5 + (double)this.ticks * 0.3, 0.0);
                  arm.teleport(armLoc);
                  arm.setRotation(yaw, pitch);
               } else {
                  int swingProgress = this.ticks - this.raiseTicks;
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
    * This scans every caster's tether set and reports true if any contains this player.
    */
   private boolean isTethered(Player player) {
      Iterator setIterator = this.do__3.break__2.values().iterator();

      Set targets;
      do {
         if (!setIterator.hasNext()) {
            return false;
         }

         targets = (Set)setIterator.next();
      } while(!targets.contains(player));

      return true;
   }

   /**
    * This restores any cage built around this caster's targets and clears their "wild_ult_cleanup"
    * state. It then restores a cage around the caster itself, if any, and removes all tether
    * displays.
    */
   public final void if__11(UUID playerId) {
      // A player who leaves in Wild form ends it through if__4, which restores the saved base max
      // health and scale.
      Player leaving = Bukkit.getPlayer(playerId);
      if (leaving != null && this.do__3.goto__2.contains(playerId)) {
         this.if__4(leaving, false);
         return;
      }

      Set<LivingEntity> targets = this.do__3.break__2.get(playerId);
      if (targets != null) {
         Iterator<LivingEntity> targetIterator = targets.iterator();

         while(targetIterator.hasNext()) {
            LivingEntity target = targetIterator.next();
            Map<Location, Material> originalBlocks = this.do__3.assert_.remove(target.getUniqueId());
            if (originalBlocks != null) {
               Iterator<Map.Entry<Location, Material>> blockIterator = originalBlocks.entrySet().iterator();

               while(blockIterator.hasNext()) {
                  Map.Entry<Location, Material> entry = blockIterator.next();
                  entry.getKey().getBlock().setType(entry.getValue());
               }
            }

            if (target instanceof Player && target.isValid()) {
               Player targetPlayer = (Player)target;
               divi.powerTrims.if_.AntiCheatCompat.cleanup(targetPlayer, "wild_ult_cleanup");
            }
         }
      }

      Map<Location, Material> originalBlocks = this.do__3.assert_.remove(playerId);
      if (originalBlocks != null) {
         Iterator<Map.Entry<Location, Material>> blockIterator = originalBlocks.entrySet().iterator();

         while(blockIterator.hasNext()) {
            Map.Entry<Location, Material> entry = blockIterator.next();
            entry.getKey().getBlock().setType(entry.getValue());
         }
      }

      this.do__3.if__4(playerId);
      this.clearDisplays(playerId);
   }
}

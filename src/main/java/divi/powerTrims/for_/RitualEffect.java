/*
 * Builds and animates a temporary ritual scene of display entities around a point. start() spawns
 * a name stand, a crying-obsidian base, four pillars topped with amethyst, the stacked items and
 * the offering displays, then schedules a per-tick animation; stop() cancels it and removes
 * everything. Every spawned entity is recorded in spawned, and offering displays and pillar tops
 * also go into itemDisplays and crystals so the animation can move or rescale them.
 * updateCountdown() only shows text after start() has created the stand, and stop() clears all
 * three lists.
 */
package divi.powerTrims.for_;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;

public final class RitualEffect {

    private final JavaPlugin plugin;

    /**
     * Shown as a vertical stack above the center; entry i uses heights[i], so at most four entries
     * fit.
     */
    private final ItemStack[] items;

    /**
     * Trigger location raised by 0.2 blocks; every spawn, sound and particle position is an offset
     * from it.
     */
    final Location center;

    /**
     * Every entity spawned by start(), so stop() can remove them all; also scanned each tick for
     * armor items.
     */
    final List<Entity> spawned = new ArrayList<>();

    /**
     * Offering displays in spawn order; the index decides ring membership, so the order matters to
     * the animation.
     */
    final List<Display> itemDisplays = new ArrayList<>();

    /**
     * Amethyst tops of the pillars, rescaled every tick to pulse.
     */
    final List<BlockDisplay> crystals = new ArrayList<>();

    /**
     * Null until start() runs, which is why stop() checks it before cancelling.
     */
    private BukkitTask animationTask;


    private final List<ItemStack> offerings;

    /**
     * Carries the countdown text; kept in its own field so updateCountdown() can rename it.
     */
    private ArmorStand nameStand;

    public RitualEffect(final JavaPlugin plugin, final Location triggerLoc, final ItemStack[] items, final List<ItemStack> offerings) {
        this.plugin = plugin;
        // Cloned so the add does not change the caller's Location.
        this.center = triggerLoc.clone().add(0, 0.2, 0);
        this.items = items;
        this.offerings = offerings;
    }

    public void start() {
        World world = center.getWorld();

        // Invisible, gravity-free and invulnerable so only its floating name shows, 5.5 blocks
        // above the center.
        nameStand = world.spawn(center.clone().add(0, 5.5, 0), ArmorStand.class, stand -> {
            stand.setInvisible(true);
            stand.setGravity(false);
            stand.setInvulnerable(true);
            stand.setCustomNameVisible(true);
        });
        spawned.add(nameStand);

        final BlockDisplay obsidian = world.spawn(center.clone(), BlockDisplay.class, display -> {
            display.setBlock(Material.CRYING_OBSIDIAN.createBlockData());
            // Block and sky light of 15 keep the display fully lit whatever the surroundings.
            display.setBrightness(new Display.Brightness(15, 15));
            var transform = display.getTransformation();
            // Scaled to 0.8 by 0.3 by 0.8, giving a low slab.
            transform.getScale().set(0.8f, 0.3f, 0.8f);
            transform.getLeftRotation().identity();
            display.setTransformation(transform);
        });
        spawned.add(obsidian);

        // Four pillars 7 blocks out along each axis, beyond both offering rings at radius 6 and
        // 3.5.
        spawnPillar(center.clone().add(7, 0, 0));
        spawnPillar(center.clone().add(-7, 0, 0));
        spawnPillar(center.clone().add(0, 0, 7));
        spawnPillar(center.clone().add(0, 0, -7));

        // Earlier items sit higher: items[0] at 2.5 and items[3] at 1.0 above the center.
        float[] heights = {2.5f, 2.0f, 1.5f, 1.0f};
        for (int i = 0; i < items.length; i++) {
            // Copy of the loop index, since the spawn lambda needs an effectively final variable.
            final int idx = i;
            ItemDisplay itemDisplay = world.spawn(center.clone().add(0, heights[i], 0), ItemDisplay.class, display -> {
                display.setItemStack(items[idx]);
                display.setBrightness(new Display.Brightness(15, 15));
                var transform = display.getTransformation();
                transform.getScale().set(1.2f);
                display.setTransformation(transform);
            });
            spawned.add(itemDisplay);
        }

        // Offerings are split into an inner and an outer ring
        int totalItems = offerings.size();
        // The rounded-up half goes to the first ring: 5 offerings give 3 at radius 6 and 2 at
        // radius 3.5.
        int innerCount = (totalItems + 1) / 2;

        for (int i = 0; i < offerings.size(); i++) {
            ItemStack offering = offerings.get(i);
            boolean isInner = i < innerCount;
            double radius = isInner ? 6.0 : 3.5;
            double height = isInner ? 2.2 : 1.7;
            // Every offering spawns at angle zero; the first animation tick moves each one to its
            // own slot on its ring.
            Location spawnLoc = center.clone().add(radius, height, 0);

            Display display;
            // Block materials become BlockDisplays scaled 0.4, everything else ItemDisplays scaled
            // 0.6.
            if (offering.getType().isBlock()) {
                display = world.spawn(spawnLoc, BlockDisplay.class, d -> {
                    d.setBlock(offering.getType().createBlockData());
                    var transform = d.getTransformation();
                    transform.getScale().set(0.4f);
                    transform.getLeftRotation().identity();
                    d.setTransformation(transform);
                });
            } else {
                display = world.spawn(spawnLoc, ItemDisplay.class, d -> {
                    d.setItemStack(offering);
                    var transform = d.getTransformation();
                    transform.getScale().set(0.6f);
                    d.setTransformation(transform);
                });
            }
            // Set after spawning because both branches share the Display supertype.
            display.setBrightness(new Display.Brightness(15, 15));
            itemDisplays.add(display);
            spawned.add(display);
        }

        world.playSound(center, Sound.BLOCK_PORTAL_TRIGGER, 2.0f, 0.5f);
        world.playSound(center, Sound.BLOCK_BEACON_ACTIVATE, 1.5f, 0.7f);

        // Runs every tick with no initial delay until stop() cancels it.
        animationTask = new BukkitRunnable() {
            private double angle = 0;
            @Override
            public void run() {
                // Advances π/100 radians per tick, so the red particle circle turns once every 200
                // ticks.
                angle += Math.PI / 100;

                World w = center.getWorld();

                // 60 red dust points spaced 6 degrees apart on a 5.5-block circle that turns with
                // angle.
                for (int i = 0; i < 60; i++) {
                    double theta = (2 * Math.PI * i) / 60;
                    double dist = 5.5;
                    double x = dist * Math.cos(theta + angle);
                    double z = dist * Math.sin(theta + angle);
                    w.spawnParticle(
                            Particle.DUST,
                            center.clone().add(x, 0.1, z),
                            1,
                            0, 0, 0,
                            0,
                            new Particle.DustOptions(Color.RED, 1.0f)
                    );
                }

                for (int i = 0; i < 60; i++) {
                    double theta = (2 * Math.PI * i) / 60;
                    double dist = 4;
                    // The flame circle of radius 4 turns the opposite way at 1.2 times the speed.
                    double x = dist * Math.cos(theta - angle * 1.2);
                    double z = dist * Math.sin(theta - angle * 1.2);
                    w.spawnParticle(
                            Particle.SOUL_FIRE_FLAME,
                            center.clone().add(x, 0.15, z),
                            1,
                            0, 0, 0,
                            0
                    );
                }

                // Recomputed with the same rule as start(), so ring membership matches the split
                // made at spawn time.
                int totalItems = itemDisplays.size();
                int innerCount = (totalItems + 1) / 2;
                int outerCount = totalItems - innerCount;

                // Inner ring orbits forward, outer ring backwards and faster, both bobbing
                for (int i = 0; i < itemDisplays.size(); i++) {
                    Display display = itemDisplays.get(i);
                    boolean isInner = i < innerCount;
                    double dist = isInner ? 6.0 : 3.5;
                    double heightOffset = isInner ? 2.2 : 1.7;
                    double speedMult = isInner ? 1.0 : -1.2;

                    // Index within its own ring: with 5 offerings, i = 3 becomes slot 0 of the
                    // 2-slot ring.
                    int idx = isInner ? i : (i - innerCount);
                    int segment = isInner ? innerCount : outerCount;
                    // Spaces a ring's members evenly: 2 slots start at 0 and π, 3 slots at 0, 2π/3
                    // and 4π/3.
                    double startAngle = (2 * Math.PI / segment) * idx;

                    double angleOffset = startAngle + (angle * speedMult);

                    // Bobs by up to 0.15 blocks; adding i shifts each display's phase so they do
                    // not move in unison.
                    double bob = Math.sin(angle * 2 + i) * 0.15;
                    double x = dist * Math.cos(angleOffset);
                    double z = dist * Math.sin(angleOffset);
                    display.teleport(center.clone().add(x, heightOffset + bob, z));

                    var transform = display.getTransformation();
                    // Spins each display about its own vertical axis at twice the orbit rate.
                    transform.getLeftRotation().set(new Quaternionf().rotateY((float)angle * 2));
                    display.setTransformation(transform);
                }

                // This covers every ItemDisplay, including armor offerings, whose spin from the
                // loop above is replaced here by a slower reverse spin.
                for (Entity e : spawned) {
                    if (e instanceof ItemDisplay d) {
                        boolean isArmor = RitualEffect.this.isArmorItem(d.getItemStack());
                        if (isArmor) {
                            var transform = d.getTransformation();

                            transform.getLeftRotation().set(new Quaternionf().rotateY((float)-angle * 0.5f));
                            d.setTransformation(transform);
                        }
                    }
                }

                for (BlockDisplay crystal : RitualEffect.this.crystals) {
                    // Pulses between scale 0.4 and 0.8; angle * 4 completes a cycle every 50
                    // ticks.
                    float scale = (float) (0.6 + Math.sin(angle * 4) * 0.2);
                    var transform = crystal.getTransformation();
                    transform.getScale().set(scale);
                    crystal.setTransformation(transform);
                }

                if (getTaskId() % 100 == 0) {
                    w.playSound(center, Sound.BLOCK_PORTAL_AMBIENT, 0.5f, 0.8f);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Spawns an obsidian column scaled 0.6 wide and 2.5 tall, with a glowing amethyst cube 2.5
     * blocks up on top of it; both go into spawned, and the cube also goes into crystals for
     * pulsing.
     */
    private void spawnPillar(Location loc) {
        BlockDisplay obsidian = loc.getWorld().spawn(loc, BlockDisplay.class, display -> {
            display.setBlock(Material.OBSIDIAN.createBlockData());
            display.setBrightness(new Display.Brightness(10, 10));
            var transform = display.getTransformation();
            transform.getScale().set(0.6f, 2.5f, 0.6f);
            transform.getLeftRotation().identity();
            display.setTransformation(transform);
        });
        spawned.add(obsidian);

        BlockDisplay amethyst = loc.getWorld().spawn(loc.clone().add(0, 2.5, 0), BlockDisplay.class, display -> {
            display.setBlock(Material.AMETHYST_BLOCK.createBlockData());
            display.setBrightness(new Display.Brightness(15, 15));
            display.setGlowing(true);
            var transform = display.getTransformation();
            transform.getScale().set(0.6f);
            transform.getLeftRotation().identity();
            display.setTransformation(transform);
        });
        crystals.add(amethyst);
        spawned.add(amethyst);
    }

    public void stop() {
        // Cancelled first so no further tick moves or rescales entities that are about to be
        // removed.
        if (animationTask != null) animationTask.cancel();

        center.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.8f);
        center.getWorld().spawnParticle(Particle.EXPLOSION, center.clone().add(0, 1.5, 0), 3, 0.5, 0.5, 0.5);

        // The name stand is removed too, so later updateCountdown() calls fail the isValid() check
        // and do nothing.
        spawned.forEach(Entity::remove);
        spawned.clear();
        itemDisplays.clear();
        crystals.clear();
    }

    /**
     * Matches by material-name suffix: DIAMOND_CHESTPLATE and TURTLE_HELMET count, ELYTRA does
     * not, and null is false.
     */
    private boolean isArmorItem(ItemStack item) {
        if (item == null) return false;
        String name = item.getType().name();
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") ||
                name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
    }

    /**
     * Does nothing before start() or after stop(); passing 12 ends the stand's name with "12s".
     */
    public void updateCountdown(int secondsRemaining) {
        if (nameStand != null && nameStand.isValid()) {
            nameStand.setCustomName("§4§l◆ §c§lRITUAL IN PROGRESS§4§l ◆ §f§l" + secondsRemaining + "s");
        }
    }
}

package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;
import divi.powerTrims.long_.ProgressDisplay;
import divi.powerTrims.long_.ToolTrimAbility;
import divi.powerTrims.long_.TriggerContext;
import divi.powerTrims.long_.TrimResult;
import divi.powerTrims.long_.VeinBreaker;
import divi.powerTrims.long_.WeaponType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Dune. Armor: Sandstorm, a wind that travels ahead of the caster pulling and hurting enemies,
 * which also blinds, slows and knocks back the enemies around the caster and gives the caster
 * Strength and Speed for dune.primary.duration ticks. Tool trim: melee, ranged and shield triggers
 * leave a sand trail behind the wielder; tool flow breaks the vein of the block just broken.
 */
public class DuneAbility extends PowerBase implements ToolTrimAbility {

    private static final double RADIUS = 6.0;
    private static final int SEGMENTS = 8;
    private static final int TRAIL_TICKS = 40;
    private static final int TRAIL_SLOW_TICKS = 60;
    private static final int VEIN_BLOCKS = 16;

    /** Run budget of a storm in ticks (each run adds 4); set from dune.primary.duration at cast. */
    int stormDuration;
    /** Vertical reach of the storm's pull. */
    final double pullHeight = 3.0;
    /** Pull strength toward the storm's center. */
    final double pullStrength = 0.6;
    /** Upward lift added to the pull. */
    final double pullLift = 0.2;
    /** Damage the storm deals every fifth run. */
    final double stormDamage = 2.0;
    /** The storms running now. */
    final List<SandstormTask> activeStorms = new ArrayList<>();
    /** The last block each player broke: the vein starts there. */
    private final Map<UUID, Block> lastBroken = new HashMap<>();

    public DuneAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Dune");
    }

    /** Raises the Sandstorm. */
    @Override
    protected boolean activate(Player player) {
        int duration = config.getInt("dune.primary.duration");
        stormDuration = duration;
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, duration, 0));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 1));
        for (LivingEntity le : enemiesNear(player, RADIUS)) {
            le.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, duration, 0));
            le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, duration, 1));
            le.setVelocity(push(player.getLocation(), le, 1.2, 0.4));
        }
        List<StormSegment> segments = new ArrayList<>();
        for (int i = 0; i < SEGMENTS; i++) {
            BlockDisplay sand = player.getWorld().spawn(player.getLocation(), BlockDisplay.class,
                    d -> d.setBlock(Material.SAND.createBlockData()));
            segments.add(new StormSegment(sand, i * 360.0 / SEGMENTS, 15.0, 1.0 + i % 3, i % 4 * 0.5));
        }
        SandstormTask storm = new SandstormTask(this, player.getLocation(), player, player.getWorld(), segments);
        activeStorms.add(storm);
        // The storm's first pull waits one run, so the knockback acts first.
        storm.runTaskTimer(plugin, 4L, 4L);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BREEZE_IDLE_AIR, 1.0f, 0.6f);
        return true;
    }

    /** True when the caster's powers spare the target (a player the caster trusts). */
    boolean isTrusted(Player caster, LivingEntity target) {
        return target instanceof Player p && relations.isTrusted(caster.getUniqueId(), p.getUniqueId());
    }

    /** Remembers the block a player breaks, before the tool-flow trigger counts it. */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        lastBroken.put(event.getPlayer().getUniqueId(), event.getBlock());
    }

    /** The Dune tool trim answers melee, ranged, shield and tool-flow triggers. */
    @Override
    public Set<WeaponType> getTriggers() {
        return EnumSet.of(WeaponType.MELEE, WeaponType.RANGED, WeaponType.SHIELD, WeaponType.TOOL);
    }

    /**
     * Tool flow breaks up to 16 connected blocks of the broken block's type (32 when empowered);
     * the other triggers leave a sand trail that slows and hurts (more when empowered).
     */
    @Override
    public void activate(Player player, WeaponType trigger, TriggerContext data, TrimResult builder) {
        player.sendMessage(ChatColor.GOLD + toolAbilityName(trigger) + "!");
        if (trigger != WeaponType.TOOL) {
            new SandTrailTask(this, player, TRAIL_TICKS, new HashSet<UUID>(), TRAIL_SLOW_TICKS, builder)
                    .runTaskTimer(plugin, 0L, 1L);
            return;
        }
        Block origin = lastBroken.remove(player.getUniqueId());
        if (origin != null) {
            VeinBreaker.breakBlocks(player, origin, vein(origin, builder.empowered ? 2 * VEIN_BLOCKS : VEIN_BLOCKS), null);
        }
    }

    /** Shows the build-up toward a trigger on the action bar, under the ability's name. */
    @Override
    public void onProgress(Player player, WeaponType trigger, int progress, int threshold) {
        ProgressDisplay.showBuild(player, toolAbilityName(trigger), progress, threshold);
    }

    /** Resonating armor halves the cooldown and strengthens the effect by half. */
    @Override
    public TrimResult buildResult(WeaponType trigger) {
        return new TrimResult(0.5, true, 1.5);
    }

    private String toolAbilityName(WeaponType trigger) {
        return config.config.getString("tool_trims.dune." + trigger.name().toLowerCase() + ".ability_name", "Dune");
    }

    /** The origin and the blocks of its type joined to it face to face, at most max of them. */
    private static List<Block> vein(Block origin, int max) {
        List<Block> vein = new ArrayList<>(List.of(origin));
        int[][] faces = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int i = 0; i < vein.size(); i++) {
            Block block = vein.get(i);
            for (int[] f : faces) {
                Block next = block.getWorld().getBlockAt(block.getX() + f[0], block.getY() + f[1], block.getZ() + f[2]);
                if (vein.size() < max && next.getType() == origin.getType() && !vein.contains(next)) vein.add(next);
            }
        }
        return vein;
    }

    /** One sand block orbiting a storm's center. */
    static final class StormSegment {
        /** The shown block. */
        final Display display;
        /** Start angle, degrees. */
        final double startAngle;
        /** Turn per tick, degrees. */
        final double degreesPerTick;
        /** Distance from the center. */
        final double radius;
        /** Height above the center. */
        final double height;

        StormSegment(Display display, double startAngle, double degreesPerTick, double radius, double height) {
            this.display = display;
            this.startAngle = startAngle;
            this.degreesPerTick = degreesPerTick;
            this.radius = radius;
            this.height = height;
        }
    }
}

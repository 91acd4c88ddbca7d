/*
 * Serves the plugin's trim settings from the merged configuration held by a ConfigManager:
 * per-trim display names and lore, on/off toggles for trims and their primary abilities, and typed
 * getters backed by per-path caches. The constructor builds the ConfigManager, points config at
 * its mergedConfig, reads the toggles and then registers the built-in name and lore defaults. Lore
 * is built from the trims.<name>.lore template: getTrimLore drops or replaces ability sections
 * according to the toggles and the passive_effects list, and replacePlaceholders fills each {path}
 * with that config value, formatted by the shape of the path. Writes go through setValue into both
 * the category config and the merged config, saveAll hands every loaded category to the
 * ConfigManager, and both empty the caches so later reads see the new values.
 */
package divi.powerTrims.case_;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;

public class TrimConfig {
    public final JavaPlugin plugin;
    public FileConfiguration config;
    /**
     * Trim name, lowercased, to its on/off flag, filled by loadToggles from the children of
     * "trims"; a name without an entry counts as enabled.
     */
    private final Map<String, Boolean> trimEnabled = new HashMap<>();
    /**
     * Same shape for the children of "abilities"; keyed by trim name, since getTrimLore looks up
     * the primary ability toggle with the trim's own name.
     */
    private final Map<String, Boolean> abilityEnabled = new HashMap<>();
    /**
     * Holds the per-category YamlConfiguration map and the merged view; setValue writes into both
     * and saveAll persists through it.
     */
    public final ConfigManager dataManager;

    // Caching for performance
    private final Map<String, Boolean> booleanCache = new ConcurrentHashMap<>();
    /**
     * Each typed cache maps a config path to the value first read for it; entries live until
     * clearCaches, which setValue and saveAll call.
     */
    private final Map<String, Long> longCache = new ConcurrentHashMap<>();
    private final Map<String, Double> doubleCache = new ConcurrentHashMap<>();
    private final Map<String, String> stringCache = new ConcurrentHashMap<>();
    private final Map<String, Integer> intCache = new ConcurrentHashMap<>();
    /**
     * Processed lore per trim name, keyed exactly as passed to getTrimLore with no lowercasing; it
     * holds copies, so callers can't alter it.
     */
    private final Map<String, List<String>> loreCache = new HashMap<>();

    public TrimConfig(PowerTrimss plugin) {
        this.plugin = plugin;
        this.dataManager = new ConfigManager(plugin);
        // config starts as the same object as dataManager.mergedConfig. setValue and saveAll
        // reassign it from there.
        this.config = this.dataManager.mergedConfig;
        // Runs before setDefaults, so the toggle maps are built only from what mergedConfig
        // already holds; the display name and lore defaults are not registered yet at this point.
        loadToggles();
        // Defaults registered here only answer for paths the loaded files lack; stored values
        // still take precedence.
        setDefaults();
    }

    /**
     * Registers a display name and a lore template per trim as configuration defaults. Each {path}
     * in a lore line is a config path that replacePlaceholders resolves when the lore is built,
     * and lines containing "Primary Ability:", "Passive Ability:", "Disrupt Ability:" or "Ultimate
     * Ability:" act as section headers in getTrimLore, with blank lines closing a section.
     */
    public void setDefaults() {
        // SILENCE
        config.addDefault("trims.silence.display_name", "&4༄ Silence Trim ༄");
        // Uses keys ending in radius and _ticks: a potion_duration_ticks of 100 would show as "5
        // seconds" and a radius of 8.0 as "8". The Disrupt section is never filtered by the
        // toggles.
        config.addDefault("trims.silence.lore", Arrays.asList(
                "",
                "&c❖ &6Primary Ability: &lWarden's Roar&c ❖",
                "&7✧ Releases a terrifying &eWarden's Roar&8 that disables Ender Pearls in a &d{silence.primary.radius}-block radius",
                "&7✧ Blinds and slows all enemies in range for &d{silence.primary.potion_duration_ticks}",
                "&6⏳ Cooldown: &e{silence.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lStrength&9 ❖",
                "&7✧ Grants &e{passive_effects.silence}&8 while wearing Full Silenced Trim Armor",
                "",
                "&5❖ &6Disrupt Ability: &lWarden's Echo&5 ❖",
                "&7✧ Triggers automatically when you fall below &eLow Health",
                "&7✧ Releases an &eEcho Pulse&8 that knocks back enemies within &e{silence.passive.echo_radius} blocks",
                "&7✧ Grants temporary &eResistance II&7 and &eRegeneration II",
                "&7✧ Inflicts &eWeakness&8 on enemies for &e{silence.passive.effect_duration_ticks}",
                "&6⏳ Cooldown: &e{silence.passive.cooldown}",
                ""
        ));

        // VEX
        config.addDefault("trims.vex.display_name", "&b༄ Spectral Vex Trim ༄");
        // {passive_effects.vex} appears in both the header and the body; both expand to the same
        // joined effect list, so a list of ["SPEED:0"] gives "Speed I" in both places.
        config.addDefault("trims.vex.lore", Arrays.asList(
                "",
                "&9❖ &6Primary Ability: &lIntimidating Aura&9 ❖",
                "&7✧ For &e{vex.primary.debuff_duration_ticks}&7, Debuff nearby players within &e{vex.primary.radius} blocks",
                "&6⏳ Cooldown: &e{vex.primary.cooldown}",
                "",
                "&d❖ &6Passive Ability: &l{passive_effects.vex}&d ❖",
                "&7✧ Grants &e{passive_effects.vex}&8 while wearing Full Vex Trimmed Armor",
                "",
                "&5❖ &6Disrupt Ability: &lTrue Invisibility&5 ❖",
                "&7✧ Grants &eTrue Invisibility&7 for &e{vex.passive.hide_duration_ticks}",
                "&7✧ Makes you invisible even your armor and item in hand",
                "&6⏳ Cooldown: &e{vex.passive.cooldown}",
                ""
        ));

        // SNOUT
        config.addDefault("trims.snout.display_name", "&8🪦 Snout Trim 🪦");
        // minion_health is halved into hearts (40 shows as "20"), minion_damage is printed as a
        // plain number, minion_spawn_count is printed as stored and minion_lifespan_ticks goes
        // through the tick conversion.
        config.addDefault("trims.snout.lore", Arrays.asList(
                "",
                "&8❖ &6Passive Ability: &lUnyielding Fury&8 ❖",
                "&7✧ Grants permanent &e{passive_effects.snout}&8 while wearing Full Snout Trim Armor",
                "",
                "&4❖ &6Primary Ability: &lSpectral Summons&4 ❖",
                "&7✧ Summons &e{snout.primary.minion_spawn_count} Wither Skeletons&8 to fight for &e{snout.primary.minion_lifespan_ticks}",
                "&7✧ Each minion has &c{snout.primary.minion_health} Hearts&8 and deals &4{snout.primary.minion_damage} Damage",
                "&7✧ These warriors will:",
                "&7  - &eFight entities who attack you",
                "&7  - &eFight entities that You attack",
                "&6⏳ Cooldown: &e{snout.primary.cooldown}",
                ""
        ));

        // COAST
        config.addDefault("trims.coast.display_name", "&b༄ Coast Trim ༄");
        // Uses hyphenated keys: water-burst-cooldown ends in "cooldown" and is read as
        // milliseconds, debuff-duration-ticks ends in "-ticks", and water-burst-radius and
        // water-burst-damage end in radius and damage.
        config.addDefault("trims.coast.lore", Arrays.asList(
                "",
                "&b❖ &6Passive Ability: &l{passive_effects.coast}&b ❖",
                "&7✧ Grants permanent &e{passive_effects.coast}&8 while wearing Full Coast Trim Armor",
                "",
                "&9❖ &6Primary Ability: &lTidal Pull&9 ❖",
                "&7✧ Instantly pulls all nearby &eplayers and mobs&8 toward you within a &d{coast.primary.water-burst-radius}-block radius",
                "&7✧ After pulling them in, releases a &epowerful burst of water&8 that damages entities for &e{coast.primary.water-burst-damage} damage",
                "&7✧ Inflicts &eWeakness&8 and &eSlowness&8 for &e{coast.primary.debuff-duration-ticks}",
                "&6⏳ Cooldown: &e{coast.primary.water-burst-cooldown}",
                ""
        ));

        // WILD
        config.addDefault("trims.wild.display_name", "&2༄ Wild Trim ༄");
        // Starts with two blank lines, both kept. {wild.passive.cooldown_seconds} is kept out of
        // the millisecond branch by its _seconds suffix and shown as the raw number plus "
        // seconds", while root_trap_radius_xz matches no suffix and is printed by getString as
        // stored.
        config.addDefault("trims.wild.lore", Arrays.asList(
                "",
                "",
                "&a❖ &6Primary Ability: &lVine Grapple&a ❖",
                "&7✧ Launch a &evine&7 up to &e{wild.primary.grapple_range} blocks",
                "&7✧ Can grapple to both &eblocks&7 and &eenemies",
                "&7✧ Grappling an enemy &epoisons&7 them for &e{wild.primary.poison_duration_ticks}",
                "&7✧ Great for mobility and initiating fights",
                "&6⏳ Cooldown: &e{wild.primary.cooldown}",
                "",
                "",
                "&9❖ &6Passive Ability: &l{passive_effects.wild}&9 ❖",
                "&7✧ Grants &e{passive_effects.wild}&8 while wearing Full Wild Trim Armor",
                "",
                "&5❖ &6Disrupt Ability: &lRoot Trap&5 ❖",
                "&7✧ Triggers automatically when you fall below &e{wild.passive.trigger_health} Hearts",
                "&7✧ Entangles nearby enemies within &e{wild.passive.root_trap_radius_xz} blocks&7 preventing movement",
                "&7✧ Roots last for &e{wild.passive.root_trap_duration_ticks}&7 before breaking",
                "&6⏳ Cooldown: &e{wild.passive.cooldown_seconds}",
                ""
        ));

        // TIDE
        config.addDefault("trims.tide.display_name", "&b༄ Tide Trim ༄");
        config.addDefault("trims.tide.lore", Arrays.asList(
                "",
                "&9❖ &6Primary Ability: &lTidal Wave&9 ❖",
                "&7✧ Summons a massive &ewall of water",
                "&7✧ Wall moves forward up to &e{tide.primary.max_moves} blocks",
                "&7✧ Pushes back and slows enemies in its path",
                "&7✧ Wall height: &e{tide.primary.wall_height} blocks",
                "&6⏳ Cooldown: &e{tide.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lWater Affinity&9 ❖",
                "&7✧ Grants &e{passive_effects.tide}&3 while wearing Full Tide Trim Armor",
                ""
        ));

        // DUNE
        config.addDefault("trims.dune.display_name", "&6༄ Dune Trim ༄");
        // {dune.primary.duration} ends in "duration" and so is treated as ticks: 600 shows as "30
        // seconds", 1200 as "1 minute".
        config.addDefault("trims.dune.lore", Arrays.asList(
                "",
                "&b❖ &6Primary Ability: &lSandstorm&b ❖",
                "&7✧ Unleash a powerful &esandstorm&7 lasting &e{dune.primary.duration}",
                "&7✧ Blinds and slows all nearby enemies",
                "&7✧ Knocks back enemies with &cforceful winds",
                "&7✧ Grants &eStrength&7 and &eSpeed&7",
                "&6⏳ Cooldown: &e{dune.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lDesert Resilience&9 ❖",
                "&7✧ Grants &e{passive_effects.dune}",
                "&7✧ Effects remain while wearing &eFull Dune Trim Armor",
                ""
        ));

        // EYE
        config.addDefault("trims.eye.display_name", "&d༄ Eye Trim ༄");
        config.addDefault("trims.eye.lore", Arrays.asList(
                "",
                "&b❖ &6Primary Ability: &lTrue Sight&b ❖",
                "&7✧ Reveals all entities within &e{eye.primary.true_sight_radius} blocks",
                "&7✧ Lasts for &e{eye.primary.true_sight_duration_ticks}",
                "&7✧ Removes &einvisibility&8 from hidden enemies",
                "&7✧ Makes all entities &eglow&8 for easy tracking",
                "&7✧ Makes all entities &eget Slowed and Weaked&8",
                "&6⏳ Cooldown: &e{eye.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &l{passive_effects.eye}&9 ❖",
                "&7✧ Grants &e{passive_effects.eye}&8 while wearing Full Eye Trim Armor",
                ""
        ));

        // WARD
        config.addDefault("trims.ward.display_name", "&6༄ Ward Trim ༄");
        config.addDefault("trims.ward.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lProtective Barrier&e ❖",
                "&7✧ Creates a personal protective barrier",
                "&7✧ Grants &eAbsorption&8 and &eResistance",
                "&7✧ Provides &eFire Resistance&8 for &e{ward.primary.barrier_duration}",
                "&6⏳ Cooldown: &e{ward.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lProtection&9 ❖",
                "&7✧ Grants &e{passive_effects.ward}&8 while wearing Full Ward Trim Armor",
                ""
        ));

        // WAYFINDER
        config.addDefault("trims.wayfinder.display_name", "&4༄ Wayfinder Trim ༄");
        // Wayfinder's passive text has no placeholder, but its section is still shown only if
        // passive_effects.wayfinder holds a list other than a lone "none"; otherwise the header
        // becomes a "No Passive" line and the body line under it is dropped. Raiser and host below
        // behave the same way.
        config.addDefault("trims.wayfinder.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lMarker&e ❖",
                "&7✧ mark a location for teleportation",
                "&7✧ infinite range",
                "&6⏳ Cooldown: &e{wayfinder.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lfast sneak&9 ❖",
                "&7✧ Move fast while &e sneaking",
                ""
        ));

        // RAISER
        config.addDefault("trims.raiser.display_name", "&d༄ Raiser Trim ༄");
        config.addDefault("trims.raiser.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lShockwave&e ❖",
                "&7✧ Jump up and land to create a shockwave",
                "&7✧ pulls entities within &e{raiser.primary.entity_pull_radius} blocks&7 and applies slowness/weakness",
                "&7✧ disable ender pearl for &e{raiser.primary.pearl_cooldown_ticks}",
                "&6⏳ Cooldown: &e{raiser.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lProtection&9 ❖",
                "&7✧ Negate all&eFall damage",
                ""
        ));

        // HOST
        config.addDefault("trims.host.display_name", "&d༄ Host Trim ༄");
        // health_steal_amount is in health points and halved for display, so 6 shows as "3" and 5
        // as "2.5".
        config.addDefault("trims.host.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lSteal&e ❖",
                "&7✧ Steal &e{host.primary.health_steal_amount} hearts&7 and most positive effects from nearby enemies",
                "&7✧ targets enemies within &e{host.primary.effect_steal_radius} blocks",
                "&7✧ all positive are amplified by a level",
                "&7✧ Knock backs every entity moderately",
                "&6⏳ Cooldown: &e{host.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lPhantom presence&9 ❖",
                "&7✧ Most mobs stop&eattacking you",
                ""
        ));

        // SENTRY
        config.addDefault("trims.sentry.display_name", "&d༄ Sentry Trim ༄");
        config.addDefault("trims.sentry.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lSentry&e ❖",
                "&7✧ fire &e{sentry.primary.arrow_count} spectral arrows&7 to inflict large damage on nearby enemies",
                "&7✧ deal &e{sentry.primary.true_damage} true damage&7 to nearby enemies",
                "&6⏳ Cooldown: &e{sentry.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lProtection&9 ❖",
                "&7✧ Grants &e{passive_effects.sentry}&8 while wearing Full Sentry Trim Armor",
                ""
        ));

        // SPIRE
        config.addDefault("trims.spire.display_name", "&5༄ Spire Trim ༄");
        config.addDefault("trims.spire.lore", Arrays.asList(
                "",
                "&d❖ &6Primary Ability: &lSpire Dash&d ❖",
                "&7✧ Dash forward &e{spire.primary.dash_distance} blocks&8 in your looking direction",
                "&7✧ Enemies hit during dash are:",
                "&7  • Knockbacked, and take more damage",
                "&6⏳ Cooldown: &e{spire.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lSpeed&9 ❖",
                "&7✧ Grants &e{passive_effects.spire}&8 while wearing Full Spire Trim Armor",
                ""
        ));

        // RIB
        config.addDefault("trims.rib.display_name", "&f༄ Rib Trim ༄");
        config.addDefault("trims.rib.lore", Arrays.asList(
                "",
                "&7❖ &6Primary Ability: &lSummon Armored Warriors&7 ❖",
                "&7✧ Summon &e{rib.primary.minion_spawn_count} Skeletons&8 to fight for &e{rib.primary.minion_lifespan_ticks}",
                "&7✧ Each minion has &c{rib.primary.minion_health} Hearts&8 and deals &4{rib.primary.minion_damage} Damage",
                "&6⏳ Cooldown: &e{rib.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lBone Resilience&9 ❖",
                "&7✧ Grants &e{passive_effects.rib}&8 while wearing Full Rib Trim Armor",
                ""
        ));

        // FLOW
        config.addDefault("trims.flow.display_name", "&b༄ Flow Trim ༄");
        // heart_cost_amount is also halved, so 1 shows as "0.5"; flow.primary.duration is treated
        // as ticks.
        config.addDefault("trims.flow.lore", Arrays.asList(
                "",
                "&b❖ &6Primary Ability: &lJetpack&b ❖",
                "&7✧ fly rapidly, propelled by gusts of wind",
                "&7✧ Consumes &e{flow.primary.heart_cost_amount} hearts&7 per second to fly",
                "&7✧ Maximum flight time: &e{flow.primary.duration}",
                "&6⏳ Cooldown: &e{flow.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lFlowing Agility&9 ❖",
                "&7✧ Grants &e{passive_effects.flow}&8 while wearing Full Flow Trim Armor",
                ""
        ));

        // BOLT
        config.addDefault("trims.bolt.display_name", "&e༄ Bolt Trim ༄");
        // initial_damage and subsequent_damage go through the radius/damage branch, so 6.0 shows
        // as "6"; max_chains is printed as stored.
        config.addDefault("trims.bolt.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lChain Lightning&e ❖",
                "&7✧ Strike a target with a bolt of lightning for &e{bolt.primary.initial_damage} damage",
                "&7✧ The lightning will chain to up to &e{bolt.primary.max_chains} nearby enemies",
                "&7✧ Chain hits deal &e{bolt.primary.subsequent_damage} damage",
                "&6⏳ Cooldown: &e{bolt.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lSpeed&9 ❖",
                "&7✧ Grants &e{passive_effects.bolt}&8 while wearing Full Bolt Trim Armor",
                ""
        ));
    }



    // Setters that clear the caches
    public final void setValue(String path, Object value) {
        // Store the value in the per-section file config as well as the merged config
        ConfigManager.ConfigCategory section = ConfigManager.categoryForKey(path);
        // categoryForKey picks the category the path belongs to; when that category has no loaded
        // config yet, an empty YamlConfiguration is registered so the value has a place to live
        // and saveAll will pass it on.
        YamlConfiguration sectionConfig = dataManager.loadedConfigs.get(section);
        if (sectionConfig == null) {
            sectionConfig = new YamlConfiguration();
            dataManager.loadedConfigs.put(section, sectionConfig);
        }
        sectionConfig.set(path, value);
        // Writing the merged config too makes the value readable at once without reloading; it
        // reaches disk only through saveAll.
        dataManager.mergedConfig.set(path, value);
        // Reassigned so config refers to whatever mergedConfig holds after the write.
        this.config = dataManager.mergedConfig;
        // Emptied so getters and lore don't serve values read before this write; the toggle maps
        // are not rebuilt here, only by loadToggles.
        clearCaches();
    }

    /**
     * Passes each category present in loadedConfigs to saveCategory, including any created empty
     * by setValue; what gets written is decided by ConfigManager.
     */
    public final void saveAll() {
        for (Map.Entry<ConfigManager.ConfigCategory, YamlConfiguration> entry : dataManager.loadedConfigs.entrySet()) {
            dataManager.saveCategory(entry.getKey(), entry.getValue());
        }
        // Re-read after the loop so config refers to the data manager's current mergedConfig
        // before the caches are emptied.
        this.config = dataManager.mergedConfig;
        clearCaches();
    }

    /**
     * After this, the next call to any getter or getTrimLore reads config again.
     */
    public final void clearCaches() {
        booleanCache.clear();
        longCache.clear();
        doubleCache.clear();
        stringCache.clear();
        intCache.clear();
        loreCache.clear();
    }

    /**
     * Rebuilds both toggle maps from the direct children of "trims" and "abilities", reading each
     * child with getBoolean and storing it under its lowercased key. The lore cache isn't cleared
     * here, so lore cached before a reload keeps the earlier toggles until clearCaches runs.
     */
    public void loadToggles() {
        trimEnabled.clear();
        ConfigurationSection trimSection = config.getConfigurationSection("trims");
        if (trimSection != null) {
            for (String key : trimSection.getKeys(false)) {
                // Get the boolean value for this trim key
                boolean isEnabled = trimSection.getBoolean(key);

                // Lowercasing means keys differing only in case share one entry; the last one read
                // wins.
                trimEnabled.put(key.toLowerCase(), isEnabled);
            }
        }

        abilityEnabled.clear();
        // Keys here are trim names, matching the isAbilityEnabled(trimName) lookup in getTrimLore.
        ConfigurationSection abilitySection = config.getConfigurationSection("abilities");
        if (abilitySection != null) {
            for (String key : abilitySection.getKeys(false)) {
                // Get the boolean value for this ability key
                boolean isEnabled = abilitySection.getBoolean(key);

                abilityEnabled.put(key.toLowerCase(), isEnabled);
            }
        }
    }


    /**
     * Lowercases the argument to match loadToggles, so "SILENCE" finds "silence"; a name with no
     * entry counts as enabled. A null trimKey throws from toLowerCase.
     */
    public final boolean isTrimEnabled(String trimKey) {
        return trimEnabled.getOrDefault(trimKey.toLowerCase(), true);
    }

    /**
     * Same lookup against the ability map, also defaulting to true.
     */
    public final boolean isAbilityEnabled(String abilityKey) {
        return abilityEnabled.getOrDefault(abilityKey.toLowerCase(), true);
    }

    /** Every trim pattern the server knows; /pt resetcooldowns resets each of them. */
    public final Iterable<TrimPattern> trimPatterns() {
        return Registry.TRIM_PATTERN;
    }

    /**
     * getString also answers from the defaults registered in setDefaults, so the fallback applies
     * only to names with neither a stored nor a default display_name; "dune" would then become
     * "DUNE TRIM", returned without colour translation.
     */
    public final String getTrimDisplayName(String trimName) {
        String displayName = config.getString("trims." + trimName + ".display_name");
        if (displayName == null) {
            return trimName.toUpperCase() + " TRIM";
        }
        return ChatColor.translateAlternateColorCodes('&', displayName);
    }

    /**
     * Builds the item lore for one trim. A cache hit is returned before the toggles are checked,
     * so the result reflects the toggles and values in force when it was first built until
     * clearCaches empties loreCache.
     */
    public final List<String> getTrimLore(String trimName) {
        // Check cache first
        List<String> cached = loreCache.get(trimName);
        if (cached != null) {
            // Return a new ArrayList to prevent modification of the cached list
            return new ArrayList<>(cached);
        }
        // An absent path gives an empty list here; an empty template returns an empty list that
        // isn't cached.
        List<String> loreTemplate = config.getStringList("trims." + trimName + ".lore");
        List<String> processedLore = new ArrayList<>();
        if (loreTemplate == null || loreTemplate.isEmpty()) {
            return processedLore;
        }

        // The three-line disabled notice is returned without caching, so it is rebuilt on every
        // call.
        boolean trimIsEnabled = isTrimEnabled(trimName);
        if (!trimIsEnabled) {
            // If the trim itself is disabled, return only the disabled message.
            processedLore.add("");
            processedLore.add(ChatColor.translateAlternateColorCodes('&', "&c✘ &lTrim Disabled &c✘"));
            processedLore.add(ChatColor.translateAlternateColorCodes('&', "&7This trim is currently disabled."));
            return processedLore;
        }
        boolean abilityIsEnabled = isAbilityEnabled(trimName);
        boolean hasPassive = false;
        // A passive counts as present when the list is non-empty and isn't exactly one "none"
        // entry in any case; ["none"] or an absent list turn the passive section into the "No
        // Passive" line.
        List<String> passives = config.getStringList("passive_effects." + trimName);
        if (passives != null && !passives.isEmpty()) {
            if (!(passives.size() == 1 && passives.get(0).equalsIgnoreCase("none"))) {
                hasPassive = true;
            }
        }
        // Iterate the template and skip sections of disabled or missing abilities
        boolean skipSection = false;

        // Walks the template once; skipSection carries across lines so that after a disabled
        // header the following lines are dropped until a blank line or another header. Example:
        // with the ability disabled, vex's "Primary Ability" header becomes the disabled line, its
        // two body lines are skipped, and the blank line after them restores output.
        for (String line : loreTemplate) {
            String lowerCaseLine = line.toLowerCase();

            // Headers are found in the lowercased raw line with colour codes included, so
            // "&6Primary Ability: &l..." matches; a disabled header is replaced by the notice, not
            // shown.
            if (lowerCaseLine.contains("primary ability:")) {
                if (!abilityIsEnabled) {
                    processedLore.add(ChatColor.translateAlternateColorCodes('&', "&c✘ &6Primary Ability: &cDisabled"));
                    skipSection = true;
                } else {
                    skipSection = false; // Ability is enabled, start capturing this section
                }
            } else if (lowerCaseLine.contains("passive ability:")) {
                if (!hasPassive) {
                    processedLore.add(ChatColor.translateAlternateColorCodes('&', "&c✘ &6Passive Ability: &cNo Passive"));
                    skipSection = true;
                } else {
                    skipSection = false; // Passive exists, start capturing this section
                }
            } else if (lowerCaseLine.contains("disrupt ability:") || lowerCaseLine.contains("ultimate ability:")) {
                // Other ability types are always shown
                skipSection = false;
            }

            // Ensure blank lines always end a skipped section and are added
            if (line.trim().isEmpty()) {
                // Resetting before the add below means a blank line is always kept, even inside a
                // dropped section.
                skipSection = false;
            }

            if (!skipSection) {
                // Placeholders are filled before colour translation so the '&' codes inserted by
                // the passive formatting ("&7 and &e") are translated too.
                processedLore.add(ChatColor.translateAlternateColorCodes('&', replacePlaceholders(line)));
            }
        }

        // Stores a copy, so the list returned here can be modified by the caller without touching
        // the cache.
        loreCache.put(trimName, new ArrayList<>(processedLore));
        return processedLore;
    }


    /**
     * Replaces each {key} in the line with the config value at that path, formatted by the key's
     * prefix or suffix; the branches are tried in order and the first match decides.
     */
    private String replacePlaceholders(String line) {
        // A line lacking either brace is returned untouched without building a matcher.
        if (!line.contains("{") || !line.contains("}")) return line;

        // Captures the text up to the first '}' as the key; "{}" has nothing between the braces
        // and is left as is.
        Pattern pattern = Pattern.compile("\\{([^}]+)\\}");
        Matcher matcher = pattern.matcher(line);
        StringBuilder result = new StringBuilder();

        while (matcher.find()) {
            String key = matcher.group(1);
            String value = "";

            // Keys absent from config keep their braces in the output, so an unmatched path stays
            // visible in the lore.
            if (config.contains(key)) {
                // Special handling for passive effects
                if (key.startsWith("passive_effects.")) {
                    List<String> passiveEffects = config.getStringList(key);
                    if (passiveEffects != null && !passiveEffects.isEmpty()) {
                        // Format each effect nicely
                        List<String> formattedEffects = new ArrayList<>();
                        for (String effect : passiveEffects) {
                            // Each entry is read as NAME:level. For "FIRE_RESISTANCE:1" the name
                            // becomes "Fire Resistance" and level 1 is shown as "II", giving "Fire
                            // Resistance II"; entries with no ':' are copied as they are.
                            String[] parts = effect.split(":");
                            if (parts.length >= 2) {
                                String effectName = parts[0].toLowerCase().replace("_", " ");
                                // Capitalize each word
                                String[] words = effectName.split(" ");
                                StringBuilder capitalizedName = new StringBuilder();
                                for (String word : words) {
                                    if (word.length() > 0) {
                                        capitalizedName.append(Character.toUpperCase(word.charAt(0)))
                                                .append(word.substring(1)).append(" ");
                                    }
                                }
                                effectName = capitalizedName.toString().trim();

                                // A level that isn't an integer stays 0 and is shown as "I".
                                int level = 0;
                                try {
                                    level = Integer.parseInt(parts[1]);
                                } catch (NumberFormatException ignored) {}

                                // Convert level to roman numerals for display
                                String levelStr;
                                if (level == 0) levelStr = "I";
                                else if (level == 1) levelStr = "II";
                                else if (level == 2) levelStr = "III";
                                else if (level == 3) levelStr = "IV";
                                else if (level == 4) levelStr = "V";
                                else levelStr = String.valueOf(level + 1);

                                formattedEffects.add(effectName + " " + levelStr);
                            } else {
                                formattedEffects.add(effect);
                            }
                        }

                        // Format the final string
                        if (formattedEffects.size() == 1) {
                            value = formattedEffects.get(0);
                        } else if (formattedEffects.size() == 2) {
                            value = formattedEffects.get(0) + "&7 and &e" + formattedEffects.get(1);
                        } else {
                            StringBuilder effectsStr = new StringBuilder();
                            for (int i = 0; i < formattedEffects.size(); i++) {
                                if (i > 0) {
                                    if (i == formattedEffects.size() - 1) {
                                        effectsStr.append("&7 and &e");
                                    } else {
                                        effectsStr.append("&7, &e");
                                    }
                                }
                                effectsStr.append(formattedEffects.get(i));
                            }
                            value = effectsStr.toString();
                        }
                    } else {
                        // A path that exists but gives an empty string list, such as one holding a
                        // single plain value, shows "None".
                        value = "None";
                    }
                }
                // Handle cooldown values (convert ms to readable format); "_seconds" keys are seconds
                else if ((key.endsWith("cooldown") || key.endsWith("cooldown_ms") || key.contains(".cooldown_"))
                        && !key.endsWith("_seconds")) {
                    // Cooldowns are milliseconds, cut to whole seconds by integer division: 90000
                    // gives "1m 30s", 120000 "2 minutes", 60000 "1 minute", 1500 "1 seconds" and
                    // 500 "0 seconds". The _seconds exclusion sends keys like
                    // wild.passive.cooldown_seconds to the seconds branch below.
                    long cooldownMs = config.getLong(key);
                    long seconds = cooldownMs / 1000;
                    if (seconds >= 60) {
                        long minutes = seconds / 60;
                        long remainingSeconds = seconds % 60;
                        if (remainingSeconds == 0) {
                            value = minutes + (minutes == 1 ? " minute" : " minutes");
                        } else {
                            value = minutes + "m " + remainingSeconds + "s";
                        }
                    } else {
                        value = seconds + " seconds";
                    }
                }
                // Handle duration in ticks (convert to seconds/minutes)
                else if (key.endsWith("duration_ticks") || key.endsWith("_ticks") || key.endsWith("-ticks") || key.endsWith("duration")) {
                    long ticks = config.getLong(key);
                    // 20 ticks per second, truncated: 200 gives "10 seconds", 1200 "1 minute",
                    // 1500 "1m 15s" and 30 "1 seconds". Keys ending in plain "duration" land here
                    // as ticks too.
                    long seconds = ticks / 20; // 20 ticks = 1 second

                    if (seconds >= 60) {
                        long minutes = seconds / 60;
                        long remainingSeconds = seconds % 60;

                        if (remainingSeconds == 0) {
                            value = minutes + (minutes == 1 ? " minute" : " minutes");
                        } else {
                            value = minutes + "m " + remainingSeconds + "s";
                        }
                    } else {
                        value = seconds + " seconds";
                    }
                }
                // Handle durations in seconds
                else if (key.endsWith("duration_seconds") || key.endsWith("_seconds")) {
                    // Printed as the stored number plus " seconds" with no minute conversion, so
                    // 90 stays "90 seconds".
                    value = config.getLong(key) + " seconds";
                }
                // Handle health values (display in Hearts instead of health points)
                else if (key.endsWith("health") || key.endsWith("trigger_health") ||
                        key.endsWith("health_threshold") || key.endsWith("health_steal_amount") ||
                        key.endsWith("heart_cost_amount")) {
                    // Divide by 2 to convert from Minecraft health points to Hearts
                    double hearts = config.getDouble(key) / 2.0;
                    // If hearts is a whole number, don't show decimal part
                    if (hearts == (long) hearts) {
                        // Whole values print without a decimal: 20 health points give 10.0 hearts
                        // and print "10", while 7 gives 3.5 and prints "3.5".
                        value = String.format("%d", (long) hearts);
                    } else {
                        value = String.format("%s", hearts);
                    }
                }
                // Handle distances (already in blocks, just format appropriately)
                else if (key.endsWith("radius") || key.endsWith("damage")) {
                    // Same whole-number check as for hearts but without halving, so a radius of
                    // 8.0 prints "8" and 2.5 prints "2.5".
                    double distance = config.getDouble(key);
                    if (distance == (long) distance) {
                        value = String.format("%d", (long) distance);
                    } else {
                        value = String.format("%s", distance);
                    }
                }
                // Default handling for other values
                else {
                    // Any other existing key, such as a count or range, is printed through
                    // getString as stored.
                    value = config.getString(key);
                }
            } else {
                // Unknown keys keep their placeholder text
                value = "{" + key + "}";
            }

            // quoteReplacement keeps '$' and '\' in values literal; appendReplacement would
            // otherwise read them as group references and escapes.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }

        // Copies the text after the last placeholder.
        matcher.appendTail(result);
        return result.toString();
    }

    // Getter methods with caching
    public final int getInt(String path) {
        // computeIfAbsent reads config only on the first request for a path, and whatever getInt
        // returns then, including its fallback for an absent path, is served until clearCaches.
        // The double, long and boolean getters below work the same way.
        return intCache.computeIfAbsent(path, config::getInt);
    }

    public final double getDouble(String path) {
        return doubleCache.computeIfAbsent(path, config::getDouble);
    }

    public final long getLong(String path) {
        return longCache.computeIfAbsent(path, config::getLong);
    }

    public final boolean getBoolean(String path) {
        return booleanCache.computeIfAbsent(path, config::getBoolean);
    }

    public final String getString(String path) {
        // ConcurrentHashMap records no entry when the function returns null, so absent string
        // paths are re-read on every call instead of being cached.
        return stringCache.computeIfAbsent(path, config::getString);
    }

}

/*
 * Wires the plug-in together. onLoad registers the WorldGuard flag through reflection. onEnable
 * builds the services in dependency order and registers them as listeners, as the pt command
 * handler and as a Bukkit service. onDisable ends running ultimates and saves the codex. A few
 * services are final fields built with the plug-in object; the rest are assigned in onEnable and
 * stay null until it runs, which is why onDisable checks them. reloadPlugin refreshes those same
 * objects from the reloaded configuration instead of creating new ones, so references handed out
 * by the getters stay valid.
 */
package divi.powerTrims;

import divi.powerTrims.api.PowerTrimsAPI;
import divi.powerTrims.api.PowerTrimsAPIImpl;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.char_.ConfigMenuListener;
import divi.powerTrims.char_.RecipeViewer;
import divi.powerTrims.do_.BoltAbility;
import divi.powerTrims.do_.CoastAbility;
import divi.powerTrims.do_.DuneAbility;
import divi.powerTrims.do_.EyeAbility;
import divi.powerTrims.do_.FlowAbility;
import divi.powerTrims.do_.HostAbility;
import divi.powerTrims.do_.PowerBase;
import divi.powerTrims.do_.RaiserAbility;
import divi.powerTrims.do_.RibAbility;
import divi.powerTrims.do_.SentryAbility;
import divi.powerTrims.do_.SilenceAbility;
import divi.powerTrims.do_.SnoutAbility;
import divi.powerTrims.do_.SpireAbility;
import divi.powerTrims.do_.TideAbility;
import divi.powerTrims.do_.TrimPassives;
import divi.powerTrims.do_.VexAbility;
import divi.powerTrims.do_.WardAbility;
import divi.powerTrims.do_.WayfinderAbility;
import divi.powerTrims.do_.WildAbility;
import divi.powerTrims.else_.ApiHolder;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.for_.RitualListener;
import divi.powerTrims.goto_.CatalystManager;
import divi.powerTrims.goto_.TrimCodex;
import divi.powerTrims.goto_.TrimItemKeys;
import divi.powerTrims.goto_.TrimProgression;
import divi.powerTrims.goto_.if_.AwakeningListener;
import divi.powerTrims.goto_.if_.CodexListener;
import divi.powerTrims.if_.CooldownManager;
import divi.powerTrims.if_.CustomDupeRecipes;
import divi.powerTrims.if_.ExpiryStore;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.PlayerLeaveListener;
import divi.powerTrims.if_.RecipeDuplicationListener;
import divi.powerTrims.if_.TrimAbilities;
import divi.powerTrims.if_.TrimHelper;
import divi.powerTrims.if_.TrimMixListener;
import divi.powerTrims.if_.TrimRegistry;
import divi.powerTrims.if_.TrimTemplateListener;
import divi.powerTrims.if_.TrustManager;
import divi.powerTrims.int_.ActionBarCoordinator;
import divi.powerTrims.internal.metrics.bukkit.BukkitMetricsImpl;
import divi.powerTrims.internal.metrics.core.ErrorTracker;
import divi.powerTrims.long_.BowChargeListener;
import divi.powerTrims.long_.CooldownTracker;
import divi.powerTrims.long_.MeleeComboListener;
import divi.powerTrims.long_.ShieldParryListener;
import divi.powerTrims.long_.ToolTrimListener;
import divi.powerTrims.long_.ToolTrimSmithing;
import divi.powerTrims.long_.ToolTrimStore;
import divi.powerTrims.long_.TrimResultBuilder;
import divi.powerTrims.long_.TrimUseHandler;
import divi.powerTrims.try_.TrimCommand;
import divi.powerTrims.void_.do_.SilenceListener;
import divi.powerTrims.void_.do_.SilenceUltState;
import divi.powerTrims.void_.for_.TideListener;
import divi.powerTrims.void_.if_.CoastListener;
import divi.powerTrims.void_.if_.CoastUltState;
import divi.powerTrims.void_.int_.WildListener;
import divi.powerTrims.void_.int_.WildUltState;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import com.jeff_media.armorequipevent.ArmorEquipEvent;

import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: creates every service once at enable, registers the listeners and
 * commands, and hands the same objects to everything that asks for them.
 */
public class PowerTrimss extends JavaPlugin {

    /**
     * Static so getErrorTracker works without a plug-in instance; null until onEnable assigns it,
     * first of all, before the metrics object that receives it.
     */
    private static ErrorTracker errorTracker;

    private TrimConfig configManager;
    /**
     * Built with the plug-in object; each armor-trim ability is added to it in onEnable, and the
     * tool-trim use handler receives it too.
     */
    private final TrimRegistry trimRegistry = new TrimRegistry();
    /**
     * Shared by the armor cooldown manager and the tool-trim cooldown tracker.
     */
    private final ExpiryStore expiryStore = new ExpiryStore();
    private CooldownManager cooldownManager;
    /**
     * One instance shared by the command handler and the Tide, Coast and Wild ultimate listeners.
     */
    private final TrustManager trustManager = new TrustManager();
    /**
     * Passed to each armor-trim ability and to the command handler.
     */
    private final OffhandToggles offhandToggles = new OffhandToggles();
    /**
     * Maps each trim pattern to its ability's cast method; onEnable sets its fullSetSource to the
     * mixing listener.
     */
    private final TrimAbilities abilities = new TrimAbilities();
    /**
     * Assigned in onEnable, like every non-final field below, and null before that.
     */
    private TrimMixListener mixingManager;
    private CustomDupeRecipes customDupeRecipes;
    private TrimProgression progression;
    private TrimCodex codex;
    private TrimItemKeys awakeningKeys;
    private AwakeningListener awakeningGUI;
    private CodexListener codexGUI;
    private TrimUseHandler toolTrimUse;
    private NamespacedKey upgradeKey;
    private SilenceListener silenceUlt;
    private EyeAbility eyeTrim;
    private TideListener tideUlt;
    private CoastListener coastUlt;
    private WildListener wildUlt;

    /**
     * Registers the WorldGuard state flag {@code powertrims-abilities} while WorldGuard still takes
     * flags, or takes the one registered already on a conflict.
     */
    @Override
    public void onLoad() {
        // Without WorldGuard no flag is created and the hook's abilityFlag is not touched here.
        if (getServer().getPluginManager().getPlugin("WorldGuard") == null) {
            return;
        }
        try {
            // Every WorldGuard type is reached by reflection, so this class never links against
            // WorldGuard directly; a LinkageError from a mismatched WorldGuard is caught below
            // along with the reflective errors.
            Object worldGuard = WorldGuardHook.getWorldGuard();
            Object registry = worldGuard.getClass().getMethod("getFlagRegistry").invoke(worldGuard);
            // A StateFlag named powertrims-abilities built through its (String, boolean)
            // constructor, with true as its default state.
            Object flag = Class.forName("com.sk89q.worldguard.protection.flags.StateFlag")
                    .getConstructor(String.class, boolean.class).newInstance("powertrims-abilities", true);
            try {
                // Method.invoke wraps anything register throws in an InvocationTargetException, so
                // the catch below unwraps it before testing its type.
                registry.getClass().getMethod("register", Class.forName("com.sk89q.worldguard.protection.flags.Flag"))
                        .invoke(registry, flag);
                WorldGuardHook.abilityFlag = flag;
            } catch (InvocationTargetException e) {
                // Only a FlagConflictException is tolerated: a flag of that name exists already
                // and findExistingFlag takes it from the registry. Any other cause is rethrown
                // and, as a ReflectiveOperationException, ends in the warning below.
                if (!Class.forName("com.sk89q.worldguard.protection.flags.registry.FlagConflictException")
                        .isInstance(WorldGuardHook.unwrap(e))) {
                    throw e;
                }
                WorldGuardHook.abilityFlag = WorldGuardHook.findExistingFlag(registry);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // On this path abilityFlag is not set; the failure is only logged through warnOnce.
            WorldGuardHook.warnOnce("Could not register the WorldGuard flag 'powertrims-abilities'.",
                    WorldGuardHook.unwrap(e));
        }
    }

    @Override
    public void onEnable() {
        errorTracker = new ErrorTracker(getLogger());
        new BukkitMetricsImpl(this, errorTracker).ready();
        // Hooks the armor-equip library into this plug-in before any listener is registered.
        ArmorEquipEvent.registerListener(this);
        // The configuration comes before everything that reads it; the cooldown manager needs both
        // it and the shared expiry store.
        configManager = new TrimConfig(this);
        cooldownManager = new CooldownManager(configManager, expiryStore);
        mixingManager = new TrimMixListener(this, configManager, cooldownManager);
        // abilities gets the mixing listener as its fullSetSource before any ability is created or
        // registered.
        abilities.fullSetSource = mixingManager;
        getServer().getPluginManager().registerEvents(mixingManager, this);

        // Kept in a field as well as in the list, so getEyeTrim returns the very instance that is
        // registered and receives events.
        eyeTrim = new EyeAbility(this, abilities, offhandToggles);
        // One line per armor-trim ability.
        List<PowerBase> trimAbilities = List.of(
                new SilenceAbility(this, abilities, offhandToggles),
                new VexAbility(this, abilities, offhandToggles),
                new SnoutAbility(this, abilities, offhandToggles),
                new CoastAbility(this, abilities, offhandToggles),
                new WildAbility(this, abilities, offhandToggles),
                new TideAbility(this, abilities, offhandToggles),
                new WardAbility(this, abilities, offhandToggles),
                new WayfinderAbility(this, abilities, offhandToggles),
                new RaiserAbility(this, abilities, offhandToggles),
                new HostAbility(this, abilities, offhandToggles),
                new SentryAbility(this, abilities, offhandToggles),
                new SpireAbility(this, abilities, offhandToggles),
                new RibAbility(this, abilities, offhandToggles),
                new FlowAbility(this, abilities, offhandToggles),
                new BoltAbility(this, abilities, offhandToggles),
                new DuneAbility(this, abilities, offhandToggles),
                eyeTrim);
        // Each ability is registered three ways: in the trim registry, as the cast target for its
        // trim pattern in abilities, and as a Bukkit listener for its own events.
        for (PowerBase ability : trimAbilities) {
            trimRegistry.register(ability);
            abilities.register(ability.trimPattern(), ability::cast);
            getServer().getPluginManager().registerEvents(ability, this);
        }
        // The observer is attached only after the loop, once every ability is registered.
        mixingManager.observer = new TrimPassives(this);

        // Progression, codex and item keys are shared by both GUIs; the awakening GUI also gets a
        // catalyst manager that no field keeps.
        progression = new TrimProgression(configManager);
        codex = new TrimCodex(this);
        awakeningKeys = new TrimItemKeys(this);
        awakeningGUI = new AwakeningListener(this, progression, codex, awakeningKeys, new CatalystManager(this, configManager));
        codexGUI = new CodexListener(this, progression, codex);
        getServer().getPluginManager().registerEvents(awakeningGUI, this);
        getServer().getPluginManager().registerEvents(codexGUI, this);

        // Armor carrying this key is upgraded (by the ritual) and unlocks the ultimates.
        upgradeKey = new NamespacedKey(this, "powertrim_upgraded");
        // The ritual listener and all ultimate listeners get this same key, so armor the ritual
        // marks is what the ultimates check.
        getServer().getPluginManager().registerEvents(new RitualListener(this, upgradeKey), this);
        // The Silence ultimate's state object stays reachable as silenceUlt.data, which
        // reloadPlugin refreshes in place.
        silenceUlt = new SilenceListener(this, upgradeKey, new SilenceUltState(configManager), configManager);
        getServer().getPluginManager().registerEvents(silenceUlt, this);

        customDupeRecipes = new CustomDupeRecipes(this, configManager);
        // register is called here and again by reloadPlugin.
        customDupeRecipes.register();
        getServer().getPluginManager().registerEvents(new RecipeDuplicationListener(configManager), this);
        getServer().getPluginManager().registerEvents(new TrimTemplateListener(configManager), this);

        // The config menu and recipe viewer are registered as listeners and also handed to the
        // command, so both share the same instances.
        ConfigMenuListener configMenu = new ConfigMenuListener(this);
        RecipeViewer recipeViewer = new RecipeViewer(this);
        getServer().getPluginManager().registerEvents(configMenu, this);
        getServer().getPluginManager().registerEvents(recipeViewer, this);
        TrimCommand trimCommand = new TrimCommand(this, configManager, cooldownManager, trustManager, offhandToggles, abilities, configMenu, recipeViewer);
        // getCommand returns null unless pt is declared in the plug-in description, so that entry
        // is required; one object serves as both executor and tab completer.
        PluginCommand pt = getCommand("pt");
        pt.setExecutor(trimCommand);
        pt.setTabCompleter(trimCommand);

        // Must be set before startUltimateStatus, which reads ApiHolder.api.
        ApiHolder.api = ActionBarCoordinator.getOrCreate(this);
        ToolTrimStore toolTrims = new ToolTrimStore(this);
        // Tool cooldowns share the expiry store with the armor cooldown manager.
        CooldownTracker toolCooldowns = new CooldownTracker(expiryStore);
        // min_armor_pieces is read once into the handler's field; reloadPlugin writes the reloaded
        // value into that field.
        toolTrimUse = new TrimUseHandler(toolTrims, trimRegistry, toolCooldowns, new TrimResultBuilder(toolTrims),
                configManager, configManager.getInt("tool_trims.resonance.min_armor_pieces"));
        getServer().getPluginManager().registerEvents(new BowChargeListener(toolTrims, toolTrimUse, configManager), this);
        getServer().getPluginManager().registerEvents(new MeleeComboListener(this, toolTrims, toolTrimUse, toolCooldowns, configManager), this);
        getServer().getPluginManager().registerEvents(new ShieldParryListener(toolTrims, toolTrimUse, configManager), this);
        getServer().getPluginManager().registerEvents(new ToolTrimListener(this, toolTrims, toolTrimUse, configManager), this);
        getServer().getPluginManager().registerEvents(new ToolTrimSmithing(this, configManager, toolTrims), this);

        // The three ultimate listeners share the trust manager and the upgrade key; they must
        // exist before startUltimateStatus, whose timer calls them.
        tideUlt = new TideListener(this, configManager, trustManager, upgradeKey);
        coastUlt = new CoastListener(this, configManager, trustManager, upgradeKey);
        wildUlt = new WildListener(this, upgradeKey, new WildUltState(this, configManager), trustManager, configManager);
        getServer().getPluginManager().registerEvents(tideUlt, this);
        getServer().getPluginManager().registerEvents(coastUlt, this);
        getServer().getPluginManager().registerEvents(wildUlt, this);
        getServer().getPluginManager().registerEvents(new PlayerLeaveListener(this), this);
        startUltimateStatus();

        // Published through the Bukkit services manager under PowerTrimsAPI at normal priority,
        // where other plug-ins can look it up; it also handles events itself.
        PowerTrimsAPIImpl api = new PowerTrimsAPIImpl(this);
        getServer().getServicesManager().register(PowerTrimsAPI.class, api, this, ServicePriority.Normal);
        getServer().getPluginManager().registerEvents(api, this);
    }

    /**
     * Every `cooldown-display.interval_ticks`, while `cooldown-display.enabled`, puts each player's
     * Tide, Coast and Wild ultimate status on the action bar; a player without that trim gets an
     * empty text, which clears the slot.
     */
    private void startUltimateStatus() {
        // Read only here, at enable; reloadPlugin neither starts nor stops this timer.
        if (!configManager.getBoolean("cooldown-display.enabled")) {
            return;
        }
        ActionBarCoordinator actionBar = ApiHolder.api;
        // Clamps zero or negative values to one tick: interval_ticks 0 gives a run every tick,
        // starting one tick after enable.
        long interval = Math.max(1L, configManager.getLong("cooldown-display.interval_ticks"));
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : getServer().getOnlinePlayers()) {
                // Each run rewrites all three slots for every online player, so the shown status
                // lags the real one by at most one interval.
                actionBar.setSlot(player, "powertrims:tide_ult", 5, tideUlt.getStatus(player), Long.MAX_VALUE);
                actionBar.setSlot(player, "powertrims:coast_ult", 5, coastUlt.actionBarText(player), Long.MAX_VALUE);
                actionBar.setSlot(player, "powertrims:wild_ult", 5, wildUlt.actionBarText(player), Long.MAX_VALUE);
            }
        }, interval, interval);
    }

    @Override
    public void onDisable() {
        // Guards against an onEnable that stopped before the ultimate listeners were built.
        if (tideUlt != null) {
            tideUlt.endAll();
            coastUlt.clearPlayer(null);
            for (Player player : getServer().getOnlinePlayers()) {
                wildUlt.clearPlayer(player.getUniqueId());
            }
        }
        if (codex != null) {
            // The codex is only saved when onEnable got far enough to create it.
            codex.save();
        }
        if (silenceUlt != null) {
            silenceUlt.endAll();
        }
    }

    /**
     * Reloads in place: every holder keeps its reference to the same objects and sees the new
     * values.
     */
    public void reloadPlugin() {
        // Order matters: the files are reloaded, the merged result replaces config, then toggles,
        // defaults and caches are rebuilt from it, all before any dependent service reloads, so
        // none of them reads stale values.
        configManager.dataManager.loadConfigs();
        configManager.config = configManager.dataManager.mergedConfig;
        configManager.loadToggles();
        // The new defaults object lacks the trims' display names and lore until they are added again.
        configManager.setDefaults();
        configManager.clearCaches();
        // Each service below keeps its object and reloads from the refreshed configuration.
        customDupeRecipes.register();
        mixingManager.reload();
        toolTrimUse.minArmorPieces = configManager.getInt("tool_trims.resonance.min_armor_pieces");
        silenceUlt.data.loadValues(configManager);
        TrimHelper.clearAll();
        // Each ultimate state object reloads in place, so callers holding it through the getters
        // see the new values.
        tideUlt.state.load(configManager);
        coastUlt.state.loadValues(configManager);
        wildUlt.state.loadValues(configManager);
    }

    /**
     * Null before onEnable.
     */
    public static ErrorTracker getErrorTracker() {
        return errorTracker;
    }

    public WildListener getWildUlt() {
        return wildUlt;
    }

    /**
     * The same object as wildUlt.state, reloaded in place by reloadPlugin.
     */
    public WildUltState getWildUltData() {
        return wildUlt.state;
    }

    public CoastListener getCoastUlt() {
        return coastUlt;
    }

    /**
     * The same object as coastUlt.state, reloaded in place by reloadPlugin.
     */
    public CoastUltState getCoastUltData() {
        return coastUlt.state;
    }

    public TrimConfig getConfigManager() {
        return configManager;
    }

    public TrimRegistry getTrimRegistry() {
        return trimRegistry;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public TrimMixListener getMixingManager() {
        return mixingManager;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    public TrimProgression getTrimProgressionModeResolver() {
        return progression;
    }

    public TrimItemKeys getTrimAwakeningManager() {
        return awakeningKeys;
    }

    public AwakeningListener getTrimAwakeningGUI() {
        return awakeningGUI;
    }

    public CodexListener getTrimCodexGUI() {
        return codexGUI;
    }

    /** The key that marks upgraded armor, which the ultimates need. */
    public NamespacedKey getUpgradeKey() {
        return upgradeKey;
    }

    public SilenceListener getSilenceUlt() {
        return silenceUlt;
    }

    public SilenceUltState getSilenceUltData() {
        return silenceUlt.data;
    }

    public EyeAbility getEyeTrim() {
        return eyeTrim;
    }
}

package divi.powerTrims;

import divi.powerTrims.api.PowerTrimsAPI;
import divi.powerTrims.api.PowerTrimsAPIImpl;
import divi.powerTrims.do_.PowerBase;
import divi.powerTrims.goto_.if_.AwakeningListener;
import divi.powerTrims.goto_.if_.CodexListener;
import divi.powerTrims.if_.CustomDupeRecipes;
import divi.powerTrims.if_.RecipeDuplicationListener;
import divi.powerTrims.if_.TrimTemplateListener;
import divi.powerTrims.if_.TrimRegistry;
import divi.powerTrims.if_.ExpiryStore;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrustManager;
import divi.powerTrims.if_.CooldownManager;
import divi.powerTrims.if_.TrimHelper;
import divi.powerTrims.if_.TrimMixListener;
import divi.powerTrims.internal.metrics.bukkit.BukkitMetricsImpl;
import divi.powerTrims.internal.metrics.core.ErrorTracker;
import divi.powerTrims.long_.BowChargeListener;
import divi.powerTrims.long_.MeleeComboListener;
import divi.powerTrims.long_.ShieldParryListener;
import divi.powerTrims.long_.ToolTrimListener;
import divi.powerTrims.long_.ToolTrimSmithing;
import divi.powerTrims.try_.TrimCommand;
import divi.powerTrims.void_.for_.TideListener;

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

    private static ErrorTracker errorTracker;

    private divi.powerTrims.case_.TrimConfig configManager;
    private final TrimRegistry trimRegistry = new TrimRegistry();
    private final ExpiryStore expiryStore = new ExpiryStore();
    private CooldownManager cooldownManager;
    private final TrustManager trustManager = new TrustManager();
    private final OffhandToggles offhandToggles = new OffhandToggles();
    private final divi.powerTrims.if_.TrimAbilities abilities = new divi.powerTrims.if_.TrimAbilities();
    private TrimMixListener mixingManager;
    private CustomDupeRecipes customDupeRecipes;
    private divi.powerTrims.goto_.TrimProgression progression;
    private divi.powerTrims.goto_.TrimCodex codex;
    private divi.powerTrims.goto_.TrimItemKeys awakeningKeys;
    private AwakeningListener awakeningGUI;
    private CodexListener codexGUI;
    private divi.powerTrims.long_.TrimUseHandler toolTrimUse;
    private NamespacedKey upgradeKey;
    private divi.powerTrims.void_.do_.SilenceListener silenceUlt;
    private divi.powerTrims.do_.EyeAbility eyeTrim;
    private TideListener tideUlt;
    private divi.powerTrims.void_.if_.CoastListener coastUlt;
    private divi.powerTrims.void_.int_.WildListener wildUlt;

    /**
     * Registers the WorldGuard state flag {@code powertrims-abilities} while WorldGuard still takes
     * flags, or takes the one registered already on a conflict.
     */
    @Override
    public void onLoad() {
        if (getServer().getPluginManager().getPlugin("WorldGuard") == null) {
            return;
        }
        try {
            Object worldGuard = divi.powerTrims.else_.WorldGuardHook.getWorldGuard();
            Object registry = worldGuard.getClass().getMethod("getFlagRegistry").invoke(worldGuard);
            Object flag = Class.forName("com.sk89q.worldguard.protection.flags.StateFlag")
                    .getConstructor(String.class, boolean.class).newInstance("powertrims-abilities", true);
            try {
                registry.getClass().getMethod("register", Class.forName("com.sk89q.worldguard.protection.flags.Flag"))
                        .invoke(registry, flag);
                divi.powerTrims.else_.WorldGuardHook.abilityFlag = flag;
            } catch (InvocationTargetException e) {
                if (!Class.forName("com.sk89q.worldguard.protection.flags.registry.FlagConflictException")
                        .isInstance(divi.powerTrims.else_.WorldGuardHook.unwrap(e))) {
                    throw e;
                }
                divi.powerTrims.else_.WorldGuardHook.abilityFlag = divi.powerTrims.else_.WorldGuardHook.findExistingFlag(registry);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            divi.powerTrims.else_.WorldGuardHook.warnOnce("Could not register the WorldGuard flag 'powertrims-abilities'.",
                    divi.powerTrims.else_.WorldGuardHook.unwrap(e));
        }
    }

    @Override
    public void onEnable() {
        errorTracker = new ErrorTracker(getLogger());
        new BukkitMetricsImpl(this, errorTracker).ready();
        ArmorEquipEvent.registerListener(this);
        configManager = new divi.powerTrims.case_.TrimConfig(this);
        cooldownManager = new CooldownManager(configManager, expiryStore);
        mixingManager = new TrimMixListener(this, configManager, cooldownManager);
        abilities.fullSetSource = mixingManager;
        getServer().getPluginManager().registerEvents(mixingManager, this);

        eyeTrim = new divi.powerTrims.do_.EyeAbility(this, abilities, offhandToggles);
        // One line per armor-trim ability.
        List<PowerBase> trimAbilities = List.of(
                new divi.powerTrims.do_.SilenceAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.VexAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.SnoutAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.CoastAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.WildAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.TideAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.WardAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.WayfinderAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.RaiserAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.HostAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.SentryAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.SpireAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.RibAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.FlowAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.BoltAbility(this, abilities, offhandToggles),
                new divi.powerTrims.do_.DuneAbility(this, abilities, offhandToggles),
                eyeTrim);
        for (PowerBase ability : trimAbilities) {
            trimRegistry.register(ability);
            abilities.register(ability.trimPattern(), ability::cast);
            getServer().getPluginManager().registerEvents(ability, this);
        }
        mixingManager.observer = new divi.powerTrims.do_.TrimPassives(this);

        progression = new divi.powerTrims.goto_.TrimProgression(configManager);
        codex = new divi.powerTrims.goto_.TrimCodex(this);
        awakeningKeys = new divi.powerTrims.goto_.TrimItemKeys(this);
        awakeningGUI = new AwakeningListener(this, progression, codex, awakeningKeys, new divi.powerTrims.goto_.CatalystManager(this, configManager));
        codexGUI = new CodexListener(this, progression, codex);
        getServer().getPluginManager().registerEvents(awakeningGUI, this);
        getServer().getPluginManager().registerEvents(codexGUI, this);

        // Armor carrying this key is upgraded (by the ritual) and unlocks the ultimates.
        upgradeKey = new NamespacedKey(this, "powertrim_upgraded");
        getServer().getPluginManager().registerEvents(new divi.powerTrims.for_.RitualListener(this, upgradeKey), this);
        silenceUlt = new divi.powerTrims.void_.do_.SilenceListener(this, upgradeKey, new divi.powerTrims.void_.do_.SilenceUltState(configManager), configManager);
        getServer().getPluginManager().registerEvents(silenceUlt, this);

        customDupeRecipes = new CustomDupeRecipes(this, configManager);
        customDupeRecipes.register();
        getServer().getPluginManager().registerEvents(new RecipeDuplicationListener(configManager), this);
        getServer().getPluginManager().registerEvents(new TrimTemplateListener(configManager), this);

        divi.powerTrims.char_.ConfigMenuListener configMenu = new divi.powerTrims.char_.ConfigMenuListener(this);
        divi.powerTrims.char_.RecipeViewer recipeViewer = new divi.powerTrims.char_.RecipeViewer(this);
        getServer().getPluginManager().registerEvents(configMenu, this);
        getServer().getPluginManager().registerEvents(recipeViewer, this);
        TrimCommand trimCommand = new TrimCommand(this, configManager, cooldownManager, trustManager, offhandToggles, abilities, configMenu, recipeViewer);
        PluginCommand pt = getCommand("pt");
        pt.setExecutor(trimCommand);
        pt.setTabCompleter(trimCommand);

        divi.powerTrims.else_.ApiHolder.api = divi.powerTrims.int_.ActionBarCoordinator.getOrCreate(this);
        divi.powerTrims.long_.ToolTrimStore toolTrims = new divi.powerTrims.long_.ToolTrimStore(this);
        divi.powerTrims.long_.CooldownTracker toolCooldowns = new divi.powerTrims.long_.CooldownTracker(expiryStore);
        toolTrimUse = new divi.powerTrims.long_.TrimUseHandler(toolTrims, trimRegistry, toolCooldowns, new divi.powerTrims.long_.TrimResultBuilder(toolTrims),
                configManager, configManager.getInt("tool_trims.resonance.min_armor_pieces"));
        getServer().getPluginManager().registerEvents(new BowChargeListener(toolTrims, toolTrimUse, configManager), this);
        getServer().getPluginManager().registerEvents(new MeleeComboListener(this, toolTrims, toolTrimUse, toolCooldowns, configManager), this);
        getServer().getPluginManager().registerEvents(new ShieldParryListener(toolTrims, toolTrimUse, configManager), this);
        getServer().getPluginManager().registerEvents(new ToolTrimListener(this, toolTrims, toolTrimUse, configManager), this);
        getServer().getPluginManager().registerEvents(new ToolTrimSmithing(this, configManager, toolTrims), this);

        tideUlt = new TideListener(this, configManager, trustManager, upgradeKey);
        coastUlt = new divi.powerTrims.void_.if_.CoastListener(this, configManager, trustManager, upgradeKey);
        wildUlt = new divi.powerTrims.void_.int_.WildListener(this, upgradeKey, new divi.powerTrims.void_.int_.WildUltState(this, configManager), trustManager, configManager);
        getServer().getPluginManager().registerEvents(tideUlt, this);
        getServer().getPluginManager().registerEvents(coastUlt, this);
        getServer().getPluginManager().registerEvents(wildUlt, this);
        getServer().getPluginManager().registerEvents(new divi.powerTrims.if_.PlayerLeaveListener(this), this);
        startUltimateStatus();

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
        if (!configManager.getBoolean("cooldown-display.enabled")) {
            return;
        }
        divi.powerTrims.int_.ActionBarCoordinator actionBar = divi.powerTrims.else_.ApiHolder.api;
        long interval = Math.max(1L, configManager.getLong("cooldown-display.interval_ticks"));
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : getServer().getOnlinePlayers()) {
                actionBar.setSlot(player, "powertrims:tide_ult", 5, tideUlt.getStatus(player), Long.MAX_VALUE);
                actionBar.setSlot(player, "powertrims:coast_ult", 5, coastUlt.actionBarText(player), Long.MAX_VALUE);
                actionBar.setSlot(player, "powertrims:wild_ult", 5, wildUlt.actionBarText(player), Long.MAX_VALUE);
            }
        }, interval, interval);
    }

    @Override
    public void onDisable() {
        if (tideUlt != null) {
            tideUlt.endAll();
            coastUlt.clearPlayer(null);
            for (Player player : getServer().getOnlinePlayers()) {
                wildUlt.clearPlayer(player.getUniqueId());
            }
        }
        if (codex != null) {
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
        configManager.dataManager.loadConfigs();
        configManager.config = configManager.dataManager.mergedConfig;
        configManager.loadToggles();
        // The new defaults object lacks the trims' display names and lore until they are added again.
        configManager.setDefaults();
        configManager.clearCaches();
        customDupeRecipes.register();
        mixingManager.reload();
        toolTrimUse.minArmorPieces = configManager.getInt("tool_trims.resonance.min_armor_pieces");
        silenceUlt.data.loadValues(configManager);
        TrimHelper.clearAll();
        tideUlt.state.load(configManager);
        coastUlt.state.loadValues(configManager);
        wildUlt.state.loadValues(configManager);
    }

    public static ErrorTracker getErrorTracker() {
        return errorTracker;
    }

    public divi.powerTrims.void_.int_.WildListener getWildUlt() {
        return wildUlt;
    }

    public divi.powerTrims.void_.int_.WildUltState getWildUltData() {
        return wildUlt.state;
    }

    public divi.powerTrims.void_.if_.CoastListener getCoastUlt() {
        return coastUlt;
    }

    public divi.powerTrims.void_.if_.CoastUltState getCoastUltData() {
        return coastUlt.state;
    }

    public divi.powerTrims.case_.TrimConfig getConfigManager() {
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

    public divi.powerTrims.goto_.TrimProgression getTrimProgressionModeResolver() {
        return progression;
    }

    public divi.powerTrims.goto_.TrimItemKeys getTrimAwakeningManager() {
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

    public divi.powerTrims.void_.do_.SilenceListener getSilenceUlt() {
        return silenceUlt;
    }

    public divi.powerTrims.void_.do_.SilenceUltState getSilenceUltData() {
        return silenceUlt.data;
    }

    public divi.powerTrims.do_.EyeAbility getEyeTrim() {
        return eyeTrim;
    }
}

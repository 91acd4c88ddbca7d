/*
 * Parses a command whose first argument picks a subcommand, then hands the remaining arguments to
 * the collaborator that does the work: cooldowns, trust lists, off-hand toggles, ability
 * activation, the config and recipe menus, and the progression GUIs that the plugin object may or
 * may not provide. onCommand lowercases the first argument, dispatches on it, and checks sender
 * type and permissions in each branch. It returns true on every path. onTabComplete suggests
 * subcommands for the first argument, and trim or online player names for the second, using the
 * two fixed lists built in the static block. The instance only holds references set once in the
 * constructor, so all state changes go through those collaborators.
 */
package divi.powerTrims.try_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.char_.ConfigMenuListener;
import divi.powerTrims.char_.RecipeViewer;
import divi.powerTrims.if_.CooldownManager;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;
import divi.powerTrims.if_.TrustManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Serves as both executor and completer, so one instance can be registered for both roles of the
 * same command.
 */
public final class TrimCommand implements CommandExecutor, TabCompleter {

   /**
    * Names offered when completing the first argument; each entry has a matching branch in
    * onCommand.
    */
   private static final List<String> SUBCOMMANDS;
   /**
    * Lowercase trim names used to validate the recipe and config arguments and to complete second
    * arguments.
    */
   private static final List<String> TRIM_NAMES;
   /**
    * Provides reloadPlugin and the codex GUI, awakening GUI and progression resolver, each of
    * which onCommand treats as possibly null.
    */
   private final PowerTrimss plugin;
   /**
    * Read only by the awaken branch, for its config flag; resetcooldowns reads the cooldown
    * manager's own trimData field instead.
    */
   private final TrimConfig trimData;
   private final CooldownManager cooldownManager;
   private final TrustManager trustManager;
   private final OffhandToggles offhandToggles;
   private final TrimAbilities abilities;
   /**
    * Supplies the permission required by the config branch as well as the menus it opens.
    */
   private final ConfigMenuListener configMenu;
   private final RecipeViewer recipeMenu;

   /**
    * Stores the collaborators without checks; a null argument only fails later, when the branch
    * that uses it runs.
    */
   public TrimCommand(PowerTrimss plugin, TrimConfig trimData, CooldownManager cooldownManager, TrustManager trustManager, OffhandToggles offhandToggles, TrimAbilities abilities, ConfigMenuListener configMenu, RecipeViewer recipeMenu) {
      this.plugin = plugin;
      this.trimData = trimData;
      this.cooldownManager = cooldownManager;
      this.trustManager = trustManager;
      this.offhandToggles = offhandToggles;
      this.abilities = abilities;
      this.configMenu = configMenu;
      this.recipeMenu = recipeMenu;
   }

   /**
    * Each branch below first confirms the exact subcommand text, because the case labels match
    * only on its hash; a hash hit whose text differs breaks out to the unknown-subcommand reply.
    */
   public final boolean onCommand(final CommandSender sender, Command command, String label, String[] args) {
      if(args.length == 0) {
         sendHelp(sender);
         return true;
      } else {
         // Lowercasing here makes subcommand names case-insensitive, so "/pt RELOAD" takes the
         // reload branch.
         String sub = args[0].toLowerCase();
         // Drops the subcommand itself: for "/pt trust someone", subArgs is ["someone"], and with
         // only the subcommand it is an empty array.
         String[] subArgs = Arrays.copyOfRange(args, 1, args.length);
         // These two locals are reused across branches; source always holds the sender and is cast
         // to Player only after an instanceof check.
         Object source;
         String option;
         switch(sub.hashCode()) {
         case -1582149127:
            if(sub.equals("resetcooldowns")) {
               // The permission check below needs a Player, so console senders are turned away
               // before it.
               if(!(sender instanceof Player)) {
                  sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                  return true;
               }

               source = (Player)sender;
               if(!((Player)source).hasPermission("powertrims.resetcooldowns")) {
                  ((Player)source).sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                  return true;
               }

               Player player = (Player)source;
               // Reads the pattern set through the cooldown manager's field; when it is null the
               // loop is skipped and the same reply is still sent.
               TrimConfig trimData = cooldownManager.trimData;

               if(trimData != null) {
                  for(TrimPattern pattern : trimData.trimPatterns()) {
                     // Writes a cooldown of 0 for each listed pattern, and only for the player who
                     // ran the command.
                     cooldownManager.setCooldown(player, pattern, 0L);
                  }
               }

               ((Player)source).sendMessage(ChatColor.GREEN + "All your trim cooldowns have been reset.");
               return true;
            }
            break;
         case -1405044855:
            if(sub.equals("awaken")) {
               source = sender;
               if(!(source instanceof Player)) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Only players can use this command.");
                  return true;
               }

               Player player = (Player)source;
               // The GUI and resolver come from the plugin and can be null, so both are checked
               // before either is used; the order of the three checks decides which refusal
               // message the player sees.
               if(this.plugin.getTrimAwakeningGUI() == null || this.plugin.getTrimProgressionModeResolver() == null) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Trim progression is not available.");
                  return true;
               }

               if(!this.plugin.getTrimProgressionModeResolver().isEnabled()) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Trim progression is disabled.");
                  return true;
               }

               // The awakening flag defaults to true, so a config without that path leaves the GUI
               // available; the codex branch has no such flag.
               if(!this.trimData.config.getBoolean("experimental.trim_progression.awakening.enabled", true)) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Awakening is disabled in config.");
                  return true;
               }

               this.plugin.getTrimAwakeningGUI().open(player);
               return true;
            }
            break;
         case -1354792126:
            if(sub.equals("config")) {
               source = sender;
               if(!(source instanceof Player)) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "This command can only be used by players!");
                  return true;
               }

               Player player = (Player)source;
               // The required permission comes from the menu object, and it is also shown to the
               // player when they are refused.
               String permission = this.configMenu.getPermission();
               if(!player.hasPermission(permission)) {
                  player.sendMessage(ChatColor.RED + "You don\'t have permission to use this command!");
                  player.sendMessage(ChatColor.GRAY + "Required: " + permission);
                  return true;
               }

               if(subArgs.length > 0) {
                  // Only the first extra argument is read; anything after it is ignored.
                  if(subArgs[0].equalsIgnoreCase("help")) {
                     player.sendMessage(ChatColor.GOLD + "━━━━━━━━━━ " + ChatColor.DARK_PURPLE + "PowerTrims Config" + ChatColor.GOLD + " ━━━━━━━━━━");
                     player.sendMessage(ChatColor.YELLOW + "/pt config" + ChatColor.GRAY + " — Open the config GUI");
                     player.sendMessage(ChatColor.YELLOW + "/pt config <trim>" + ChatColor.GRAY + " — Open settings for a specific trim");
                     player.sendMessage(ChatColor.YELLOW + "/pt config help" + ChatColor.GRAY + " — Show this help message");
                     player.sendMessage("");
                     player.sendMessage(ChatColor.AQUA + "GUI Controls:");
                     player.sendMessage(ChatColor.GREEN + "  Left-Click" + ChatColor.GRAY + " — Increase value (+1s)");
                     player.sendMessage(ChatColor.RED + "  Right-Click" + ChatColor.GRAY + " — Decrease value (-1s)");
                     player.sendMessage(ChatColor.GOLD + "  Shift-Click" + ChatColor.GRAY + " — Larger changes (±10s)");
                     player.sendMessage(ChatColor.LIGHT_PURPLE + "  Drop (Q)" + ChatColor.GRAY + " — Type value in chat");
                     player.sendMessage(ChatColor.AQUA + "  Middle-Click" + ChatColor.GRAY + " — Reset to default");
                     player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                     return true;
                  }

                  // Match the argument against the known trim names, ignoring case.
                  Iterator iterator = TRIM_NAMES.iterator();

                  // The loop ends either with the unknown-argument reply once the list runs out,
                  // or with option set to the matching list entry: for "/pt config VEX", option
                  // becomes "vex", so the menu receives the list's lowercase name, not the typed
                  // text.
                  do {
                     if(!iterator.hasNext()) {
                        player.sendMessage(ChatColor.RED + "Unknown argument: " + subArgs[0]);
                        player.sendMessage(ChatColor.GRAY + "Use /pt config help for available commands.");
                        return true;
                     }

                     option = (String)iterator.next();
                  } while(!option.equalsIgnoreCase(subArgs[0]));

                  this.configMenu.openTrimSettings(player, option);
                  return true;
               }

               // With no extra argument the main menu opens instead of a single trim's page.
               this.configMenu.openMainMenu(player);
               return true;
            }
            break;
         case -1200507606:
            if(sub.equals("ability")) {
               source = sender;
               if(!(source instanceof Player)) {
                  Messages.sendError((CommandSender)source, "This command can only be used by a player.");
                  return true;
               }

               Player player = (Player)source;
               // With no argument, activateFor is called without a pattern.
               if(subArgs.length == 0) {
                  this.abilities.activateFor(player);
                  return true;
               }

               // Unlike recipe and config, the name is not checked against TRIM_NAMES; any pattern
               // registered under the minecraft namespace resolves, so "/pt ability Vex" looks up
               // minecraft:vex.
               option = subArgs[0].toLowerCase();
               TrimPattern pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(option));
               // Registry.get returns null for an unregistered key, which is the invalid-name
               // case.
               if(pattern == null) {
                  Messages.sendError(player, "Invalid trim ability name.");
                  return true;
               }

               this.abilities.activate(player, pattern);
               return true;
            }
            break;
         case -950289270:
            if(sub.equals("toggleoffhand")) {
               source = sender;
               if(!(source instanceof Player)) {
                  Messages.sendError((CommandSender)source, "This command can only be used by a player.");
                  return true;
               }

               Player player = (Player)source;
               UUID uuid = player.getUniqueId();
               // The reply is chosen from the value before the flip: if activation was off, the
               // player is told it is now enabled.
               boolean enabled = this.offhandToggles.isOffhandEnabled(uuid);
               this.offhandToggles.setOffhandEnabled(uuid, !enabled);
               if(!enabled) {
                  Messages.send(player, "Off-hand ability activation has been " + ChatColor.GREEN + "ENABLED" + ChatColor.GRAY + ".");
                  return true;
               }

               Messages.send(player, "Off-hand ability activation has been " + ChatColor.RED + "DISABLED" + ChatColor.GRAY + ".");
               return true;
            }
            break;
         case -934914674:
            if(sub.equals("recipe")) {
               source = sender;
               if(!(source instanceof Player)) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Only players can use this command.");
                  return true;
               }

               Player player = (Player)source;
               // Exactly one argument is required; zero arguments, or two or more, get the usage
               // line.
               if(subArgs.length != 1) {
                  player.sendMessage(ChatColor.RED + "Usage: /pt recipe <trim>");
                  return true;
               }

               // Lowercased before the list check because TRIM_NAMES holds lowercase entries, so
               // "/pt recipe Dune" passes as "dune" and openRecipe receives "dune".
               option = subArgs[0].toLowerCase();
               if(!TRIM_NAMES.contains(option)) {
                  player.sendMessage(ChatColor.RED + "Invalid trim name.");
                  return true;
               }

               this.recipeMenu.openRecipe(player, option);
               return true;
            }
            break;
         case -934641255:
            if(sub.equals("reload")) {
               source = sender;
               // No player check here, so any sender holding the permission, the console included,
               // can reload.
               if(!((CommandSender)source).hasPermission("powertrims.reload")) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "You don\'t have permission to do that.");
                  return true;
               }

               // The confirmation only appears after reloadPlugin returns without throwing.
               this.plugin.reloadPlugin();
               ((CommandSender)source).sendMessage(ChatColor.GREEN + "PowerTrims has been reloaded.");
               return true;
            }
            break;
         case -276404385:
            if(sub.equals("untrust")) {
               source = sender;
               if(!(source instanceof Player)) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "This command can only be used by players.");
                  return true;
               }

               // Only subArgs[0] is used; extra names are ignored.
               if(subArgs.length <= 0) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Usage: /pt untrust <player>");
                  return true;
               }

               // Bukkit.getPlayer resolves online players only, so the target must be on the
               // server.
               Player target = Bukkit.getPlayer(subArgs[0]);
               if(target == null) {
                  ((Player)source).sendMessage(ChatColor.RED + "Player not found.");
                  return true;
               }

               // The trust manager receives the sender so it can report the outcome itself; this
               // branch sends no success message.
               this.trustManager.untrust(((Player)source).getUniqueId(), target.getUniqueId(), (CommandSender)source);
               return true;
            }
            break;
         case 3198785:
            // Sends the same text as running the command with no argument.
            if(sub.equals("help")) {
               sendHelp(sender);
               return true;
            }
            break;
         case 94834731:
            if(sub.equals("codex")) {
               source = sender;
               if(!(source instanceof Player)) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Only players can use this command.");
                  return true;
               }

               Player player = (Player)source;
               // Same availability checks as awaken, minus the awakening config flag.
               if(this.plugin.getTrimCodexGUI() == null || this.plugin.getTrimProgressionModeResolver() == null) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Trim progression is not available.");
                  return true;
               }

               if(!this.plugin.getTrimProgressionModeResolver().isEnabled()) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Trim progression is disabled.");
                  return true;
               }

               this.plugin.getTrimCodexGUI().open(player);
               return true;
            }
            break;
         case 110640728:
            if(sub.equals("trust")) {
               source = sender;
               if(!(source instanceof Player)) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "This command can only be used by players.");
                  return true;
               }

               if(subArgs.length <= 0) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "Usage: /pt trust <player>");
                  return true;
               }

               Player target = Bukkit.getPlayer(subArgs[0]);
               if(target == null) {
                  ((Player)source).sendMessage(ChatColor.RED + "Player not found.");
                  return true;
               }

               // Owner UUID first, target second; the manager reports the result to the sender.
               this.trustManager.trust(((Player)source).getUniqueId(), target.getUniqueId(), (CommandSender)source);
               return true;
            }
            break;
         case 1767113462:
            // The last case has no break; when the text does not match, control drops straight to
            // the unknown-subcommand reply like the others.
            if(sub.equals("trustlist")) {
               source = sender;
               if(!(source instanceof Player)) {
                  ((CommandSender)source).sendMessage(ChatColor.RED + "This command can only be used by players.");
                  return true;
               }

               // Lists the entries stored under the sender's own UUID, with the sender as the
               // recipient of the output.
               this.trustManager.listTrusted(((Player)source).getUniqueId(), (CommandSender)source);
               return true;
            }
         }

         // Reached for unknown subcommands and for hash matches whose text differs.
         sender.sendMessage(ChatColor.RED + "Unknown subcommand: " + sub);
         sender.sendMessage(ChatColor.GRAY + "Use " + ChatColor.YELLOW + "/pt help" + ChatColor.GRAY + " for a list of commands.");
         return true;
      }
   }

   /**
    * Static and sender-agnostic, so the console and players get the same text, whether they typed
    * no argument or "help".
    */
   private static void sendHelp(CommandSender sender) {
      sender.sendMessage("");
      sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━ " + ChatColor.DARK_PURPLE + "✦ PowerTrims" + ChatColor.GOLD + " ━━━━━━━━━━");
      sender.sendMessage("");
      sender.sendMessage(ChatColor.AQUA + "  Player Commands:");
      sender.sendMessage(ChatColor.YELLOW + "  /pt ability [trim]" + ChatColor.GRAY + " — Activate your trim ability");
      sender.sendMessage(ChatColor.YELLOW + "  /pt toggleoffhand" + ChatColor.GRAY + " — Toggle off-hand activation");
      sender.sendMessage(ChatColor.YELLOW + "  /pt trust <player>" + ChatColor.GRAY + " — Trust a player");
      sender.sendMessage(ChatColor.YELLOW + "  /pt untrust <player>" + ChatColor.GRAY + " — Untrust a player");
      sender.sendMessage(ChatColor.YELLOW + "  /pt trustlist" + ChatColor.GRAY + " — View trusted players");
      sender.sendMessage(ChatColor.YELLOW + "  /pt recipe <trim>" + ChatColor.GRAY + " — View a trim's recipe");
      sender.sendMessage(ChatColor.YELLOW + "  /pt codex" + ChatColor.GRAY + " — Open trim codex");
      sender.sendMessage(ChatColor.YELLOW + "  /pt awaken" + ChatColor.GRAY + " — Open trim awakening");
      sender.sendMessage("");
      sender.sendMessage(ChatColor.AQUA + "  Admin Commands:");
      sender.sendMessage(ChatColor.YELLOW + "  /pt reload" + ChatColor.GRAY + " — Reload configuration");
      sender.sendMessage(ChatColor.YELLOW + "  /pt resetcooldowns" + ChatColor.GRAY + " — Reset all cooldowns");
      sender.sendMessage(ChatColor.YELLOW + "  /pt config [trim]" + ChatColor.GRAY + " — Open config GUI");
      sender.sendMessage(ChatColor.YELLOW + "  /ptrecipeeditor <trim>" + ChatColor.GRAY + " — Edit a trim's recipe");
      sender.sendMessage("");
      sender.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
   }

   /**
    * Returns a new list on each call; it stays empty for three or more arguments, and for second
    * arguments of subcommands without completions, such as reload or codex.
    */
   public final List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
      List<String> completions = new ArrayList<>();
      Iterator subcommandIterator;
      if(args.length == 1) {
         // The candidates are lowercase, so the typed prefix is lowercased to match: "/pt T"
         // suggests trust, trustlist and toggleoffhand, and an empty prefix suggests all twelve.
         String prefix = args[0].toLowerCase();
         subcommandIterator = SUBCOMMANDS.iterator();

         while(subcommandIterator.hasNext()) {
            String key = (String)subcommandIterator.next();
            if(key.startsWith(prefix)) {
               completions.add(key);
            }
         }
      } else if(args.length == 2) {
         String subcommand = args[0].toLowerCase();
         // The same lowercase prefix filters the trim names; for ability with "s", the result is
         // silence, snout, spire and sentry.
         String prefix = args[1].toLowerCase();
         Iterator candidates;
         String option;
         switch(subcommand.hashCode()) {
         case -1354792126:
            if(subcommand.equals("config")) {
               // "help" is offered ahead of the matching trim names, mirroring the config branch
               // of onCommand; with an empty prefix it appears alongside every trim name.
               if("help".startsWith(prefix)) {
                  completions.add("help");
               }

               candidates = TRIM_NAMES.iterator();

               while(candidates.hasNext()) {
                  option = (String)candidates.next();
                  if(option.startsWith(prefix)) {
                     completions.add(option);
                  }
               }

               return completions;
            }
            break;
         case -1200507606:
            if(subcommand.equals("ability")) {
               candidates = TRIM_NAMES.iterator();

               while(candidates.hasNext()) {
                  option = (String)candidates.next();
                  if(option.startsWith(prefix)) {
                     completions.add(option);
                  }
               }

               return completions;
            }
            break;
         case -934914674:
            if(subcommand.equals("recipe")) {
               candidates = TRIM_NAMES.iterator();

               while(candidates.hasNext()) {
                  option = (String)candidates.next();
                  if(option.startsWith(prefix)) {
                     completions.add(option);
                  }
               }

               return completions;
            }
            break;
         case -276404385:
            if(subcommand.equals("untrust")) {
               // Names are compared lowercased but suggested with their real casing, so a prefix
               // typed in any case still matches.
               candidates = Bukkit.getOnlinePlayers().iterator();

               while(candidates.hasNext()) {
                  Player online = (Player)candidates.next();
                  if(online.getName().toLowerCase().startsWith(prefix)) {
                     completions.add(online.getName());
                  }
               }

               return completions;
            }
            break;
         case 110640728:
            if(subcommand.equals("trust")) {
               // Same as the untrust branch but without its own return; the filled list reaches
               // the final return below.
               candidates = Bukkit.getOnlinePlayers().iterator();

               while(candidates.hasNext()) {
                  Player online = (Player)candidates.next();
                  if(online.getName().toLowerCase().startsWith(prefix)) {
                     completions.add(online.getName());
                  }
               }
            }
         }
      }

      return completions;
   }

   static {
      // Both lists are fixed-size views from Arrays.asList, so nothing can be added to or removed
      // from them at runtime.
      SUBCOMMANDS = Arrays.asList(new String[]{"help", "reload", "trust", "untrust", "trustlist", "resetcooldowns", "toggleoffhand", "ability", "config", "recipe", "codex", "awaken"});
      // Every entry is lowercase, which the recipe contains check and the prefix matching in tab
      // completion rely on.
      TRIM_NAMES = Arrays.asList(new String[]{"silence", "vex", "ward", "wild", "coast", "dune", "eye", "host", "raiser", "rib", "snout", "spire", "tide", "wayfinder", "flow", "bolt", "sentry"});
   }
}

/*
 * Drives the config menus, the recipe viewer and the recipe editor by clicking raw slots from the
 * console, then reads the open view through slot, the written YAML through file, and the chat and
 * log lines through run. Clicks in a settings page change values only in the menu until Save
 * writes them; Reset removes the stored value, and Back climbs one menu level at a time. Several
 * tests make Steve an operator first, because most menus need the admin permission. The recipe
 * tests also craft through the console to prove which recipe key is registered after a reload or a
 * restart.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

/** The config menus, the recipe viewer and editor, and the template recipes and decoration. */
class ConfigGuiTest extends PluginTest {

    /** What `status` shows in the raw slot of the open view, without colours ("empty" if nothing). */
    private String slot(int raw) {
        // Matches only the status line for this raw slot, takes the first one, and strips colour
        // codes; a slot with no line reads "empty".
        String prefix = "[status] raw slot " + raw + ": ";
        return run("status").stream().filter(l -> l.startsWith(prefix)).map(l -> ChatColor.stripColor(l.substring(prefix.length())))
                .findFirst().orElse("empty");
    }

    private String file(String name) throws IOException {
        return Files.readString(new File(dataFolder(), "config/" + name).toPath());
    }

    @Test
    void configMenuNeedsThePermissionTogglesReloadsClosesAndCancelsClicks() throws IOException {
        assertTrue(run("/pt config").contains("[Steve] Required: powertrims.admin"));
        run("op", "give DIAMOND 4", "/pt config");
        // Right-clicking a trim's button toggles it off, writes trims.yml at once and reopens the
        // menu on the next tick.
        List<String> out = run("click 11 RIGHT", "tick 1");
        assertTrue(out.contains("[Steve] [PowerTrims] Silence has been disabled."));
        assertTrue(out.contains("[Steve inventory] opened '⚙ PowerTrims Config' (54 slots)"));
        assertTrue(file("trims.yml").contains("  silence: false"));
        assertTrue(slot(11).contains("✖ Disabled"));
        // Raw 81 is 54 top slots plus 27 main-inventory slots, the first hotbar slot; clicks there
        // are cancelled too while the menu is open.
        assertTrue(run("click 81").contains("[click] raw 81 LEFT PICKUP_ALL (cancelled)"));
        assertTrue(run("click 49", "tick 1").contains("[Steve] [PowerTrims] Plugin reloaded successfully!"));
        assertTrue(run("click 53").contains("[Steve inventory] closed '⚙ PowerTrims Config'"));
    }

    @Test
    void trimSettingsStepValuesAndUndoSaveResetAndGoBack() throws IOException {
        run("op", "/pt config sentry", "click 13");
        assertTrue(slot(12).startsWith("REPEATER x1 {name='Yield Amount'"));
        // The three clicks on slot 12 step the yield, and slot 10 flips the recipe switch.
        run("click 12", "click 12 SHIFT_LEFT", "click 12 RIGHT", "click 10");
        assertTrue(slot(12).contains("Current: 12"));
        assertTrue(slot(10).contains("Current: Enabled"));
        // A middle click puts the value back to its default, 2.
        run("click 12 MIDDLE");
        assertTrue(slot(12).contains("Current: 2"));
        // After slot 48 both the yield and the switch show their earlier values again.
        run("click 12", "click 48");
        assertTrue(slot(12).contains("Current: 2") && slot(10).contains("Current: Disabled"));
        run("click 12", "click 49", "tick 1");
        // Only Save (slot 49) writes the value to recipes.yml.
        assertTrue(file("recipes.yml").contains("yield_amount: 3"));
        // The menu reopened after Save still answers clicks.
        run("click 12");
        assertTrue(slot(12).contains("Current: 4"));
        run("click 50", "tick 1");
        // Reset (slot 50) drops the saved line, and the page shows the default again.
        assertFalse(file("recipes.yml").contains("yield_amount: 3"));
        assertTrue(slot(12).contains("Current: 2"));
        // Reset leaves the trim's on/off toggle a boolean: its display name and lore stay in the defaults.
        assertFalse(file("trims.yml").contains("display_name"));
        // Each Back click climbs one level: sub-menu, then the trim's page, then the main menu.
        assertTrue(run("click 45").contains("[Steve inventory] opened '⚙ Sentry Settings' (54 slots)"));
        assertTrue(slot(10).contains("Current: Enabled"));
        assertTrue(run("click 45").contains("[Steve inventory] opened '⚙ PowerTrims Config' (54 slots)"));
        assertTrue(slot(10).contains("✔ Enabled"));
    }

    @Test
    void enabledEntryShowsAndRestoresTheToggleDefault() throws IOException {
        run("op", "/pt config vex", "click 10");
        // Vex starts disabled with Enabled as its default.
        assertTrue(slot(10).contains("Current: Disabled, Default: Enabled"));
        run("click 10 MIDDLE");
        assertTrue(slot(10).contains("Current: Enabled, Default: Enabled"));
        run("click 10");
        assertTrue(slot(10).contains("Current: Disabled"));
        run("click 10 MIDDLE", "click 49", "tick 1");
        // The toggle is saved as a plain boolean, without the display fields.
        assertTrue(file("trims.yml").contains("  vex: true\n") && !file("trims.yml").contains("display_name"));
    }

    @Test
    void settingsPagesTurnPastTwentyEightEntries() throws IOException {
        StringBuilder dune = new StringBuilder("dune:\n");
        // Thirty keys is more than the 28 a page holds, so the entries span two pages; 52 turns
        // forward, 46 back and 47 shows the page number.
        for (int i = 0; i < 30; i++) dune.append("  key").append(i).append(": ").append(i).append('\n');
        Files.writeString(new File(dataFolder(), "config/armor-trims.yml").toPath(), dune);
        run("op", "/pt reload", "/pt config dune");
        assertTrue(slot(47).startsWith("PAPER x1 {name='Page 1/2'"));
        run("click 52");
        assertTrue(slot(47).startsWith("PAPER x1 {name='Page 2/2'"));
        run("click 46");
        assertTrue(slot(47).startsWith("PAPER x1 {name='Page 1/2'"));
    }

    @Test
    void dropAsksForTheValueInChat() {
        run("op", "/pt config sentry", "click 13");
        // Dropping an entry asks for its value in chat.
        assertTrue(run("click 12 DROP").contains("[Steve] Editing: Yield Amount"));
        List<String> out = run("chat lots");
        assertTrue(out.contains("[Steve] [PowerTrims] Invalid number! Please enter a valid number."));
        // The chat line is cancelled so it is not broadcast, and an invalid number keeps the
        // prompt open.
        assertTrue(out.contains("[chat] (cancelled) <Steve> lots"));
        out = run("chat 5", "tick 1");
        assertTrue(out.contains("[Steve] [PowerTrims] Value updated to 5"));
        // A valid value reopens the settings page one tick later.
        assertTrue(out.contains("[Steve inventory] opened '⚙ Sentry Settings' (54 slots)"));
        run("click 13");
        assertTrue(slot(12).contains("Current: 5"));
        out = run("click 12 DROP", "chat cancel", "tick 1");
        assertTrue(out.contains("[Steve] [PowerTrims] Input cancelled."));
        assertTrue(out.contains("[Steve inventory] opened '⚙ Sentry Settings' (54 slots)"));
    }

    @Test
    void configHelpAndUnknownArgument() {
        run("op");
        assertTrue(run("/pt config help").contains("[Steve] /pt config <trim> — Open settings for a specific trim"));
        assertTrue(run("/pt config nonsense").contains("[Steve] Unknown argument: nonsense"));
    }

    @Test
    void recipeViewerShowsShapedAndShapelessRecipes() throws IOException {
        assertTrue(run("/pt recipe").contains("[Steve] Usage: /pt recipe <trim>"));
        assertTrue(run("/pt recipe foo").contains("[Steve] Invalid trim name."));
        // Without permission a disabled recipe is refused; as an operator the viewer opens.
        assertTrue(run("/pt recipe silence").contains("[Steve] This recipe is currently disabled."));
        run("op", "/pt recipe silence");
        assertTrue(slot(13).startsWith("COBBLED_DEEPSLATE x1"));
        assertTrue(slot(22).startsWith("SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE x1"));
        assertTrue(slot(25).startsWith("SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE x2 {name='Silence Template'"));
        assertTrue(run("click 12").contains("[click] raw 12 LEFT PICKUP_ALL (cancelled)"));
        Files.writeString(new File(dataFolder(), "config/recipes.yml").toPath(),
                "vex:\n  custom_dupe:\n    enabled: true\n    shaped: false\n    yield_amount: 3\n    ingredients: D=DIAMOND:3;B=COBBLESTONE\n");
        run("/pt reload", "/pt recipe vex");
        assertTrue(slot(4).contains("Type: Shapeless"));
        assertEquals(List.of("COBBLESTONE x1", "DIAMOND x1", "DIAMOND x1", "DIAMOND x1", "empty"),
                List.of(slot(12), slot(13), slot(14), slot(21), slot(22)));
        assertTrue(slot(25).startsWith("VEX_ARMOR_TRIM_SMITHING_TEMPLATE x3"));
        assertTrue(run("click 49").contains("[Steve inventory] closed 'Recipe: Vex'"));
    }

    @Test
    void recipeEditorSavesTheGridAndGivesTheItemsBack() throws IOException {
        // A section sub-menu draws no editor button in slot 51, and a click there opens nothing.
        run("op", "give EMERALD 5", "/pt config wild", "click 14");
        // The sub-menu stays open after the click on slot 51.
        assertTrue(run("click 51", "status").contains("[status] open '⚙ Wild - Primary' CHEST (90 raw slots); cursor empty"));
        run("/pt config vex");
        assertTrue(run("click 51").contains("[Steve inventory] opened 'Recipe Editor: Vex' (54 slots)"));
        assertTrue(run("click 49").contains("[Steve] [PowerTrims] Cannot save an empty recipe!"));
        run("click 81", "click 13", "tick 1");
        // A click into the grid places only one emerald; the other four go back to raw slot 81.
        assertEquals(List.of("EMERALD x1", "EMERALD x4"), List.of(slot(13), slot(81)));
        run("click 81", "drag 22 23", "tick 1");
        // Dragging four emeralds over two cells places one in each and returns two.
        assertEquals(List.of("EMERALD x1", "EMERALD x1", "EMERALD x2"), List.of(slot(22), slot(23), slot(81)));
        run("click 45");
        // Slot 45 clears the grid and gives all five emeralds back.
        assertEquals(List.of("empty", "empty", "EMERALD x5"), List.of(slot(13), slot(22), slot(81)));
        assertTrue(run("click 53").contains("[Steve inventory] opened '⚙ Vex Settings' (54 slots)"));
        run("/ptrecipeeditor vex", "click 81", "click 13", "tick 1");
        List<String> out = run("click 49");
        assertTrue(out.contains("[Steve] [PowerTrims] Visual recipe saved and active for Vex!"));
        assertTrue(out.contains("[Steve inventory] opened '⚙ Vex Settings' (54 slots)"));
        // The single emerald in cell 13, the top middle, is saved as that shape.
        assertTrue(file("recipes.yml").contains("shape: ' A ,   ,   '\n    ingredients: A=EMERALD"));
        assertEquals("EMERALD x5", slot(81));
        assertTrue(run("craft AIR AIR AIR AIR EMERALD AIR AIR AIR AIR")
                .contains("[craft] powertrims:vex_custom_dupe -> VEX_ARMOR_TRIM_SMITHING_TEMPLATE x2"));
        assertTrue(run("/ptrecipeeditor foo").contains("[Steve] Invalid trim name."));
    }

    @Test
    void customDupeRecipesAreRegisteredAtEnableAndReloadAndBadOnesSkipped() throws IOException {
        Files.writeString(new File(dataFolder(), "config/recipes.yml").toPath(),
                "sentry:\n  custom_dupe:\n    enabled: true\n    shaped: true\n    yield_amount: 3\n    shape: DTD,DGD,DDD\n"
                        + "    ingredients: D=DIAMOND;T=SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE;G=EMERALD\n"
                        + "eye:\n  custom_dupe:\n    enabled: true\n    shaped: false\n    yield_amount: 0\n    ingredients: E=ENDER_EYE:2\n"
                        + "ward:\n  custom_dupe:\n    enabled: true\n    shaped: false\n    ingredients: E=EMERALD:many\n");
        run("op", "/pt reload");
        List<String> out = run("/pt reload");
        assertTrue(out.contains("[PowerTrims] Registered shaped custom dupe recipe for sentry"));
        assertTrue(out.contains("[WARNING] [PowerTrims] Failed to register custom dupe recipe for ward: For input string: \"many\""));
        // An eye recipe with yield_amount 0 still crafts two templates.
        assertTrue(run("craft AIR AIR AIR ENDER_EYE AIR AIR AIR AIR ENDER_EYE")
                .contains("[craft] powertrims:eye_custom_dupe -> EYE_ARMOR_TRIM_SMITHING_TEMPLATE x2"));
        // A restart registers them at enable.
        server.shutdown();
        start();
        // After the restart the sentry recipe is registered during enable, with its yield of 3.
        assertTrue(run("craft DIAMOND SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE DIAMOND DIAMOND EMERALD DIAMOND DIAMOND DIAMOND DIAMOND")
                .contains("[craft] powertrims:sentry_custom_dupe -> SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE x3"));
    }

    @Test
    void vanillaTemplateDuplicationFollowsItsSwitchAndTheBundledCustomRecipeIsApart() throws IOException {
        String craft = "craft DIAMOND SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE DIAMOND DIAMOND COBBLESTONE DIAMOND DIAMOND DIAMOND DIAMOND";
        // While its switch is off, the vanilla duplication recipe gives nothing.
        assertTrue(run(craft).contains("[craft] minecraft:sentry_armor_trim_smithing_template -> empty"));
        run("op", "/pt config sentry", "click 12");
        assertTrue(run(craft).contains("[craft] minecraft:sentry_armor_trim_smithing_template -> SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE x2"));
        // The group keeps the sentry prefix, so only the sentry custom recipe's enabled flag is
        // changed.
        editConfig("recipes.yml", "(sentry:\n  custom_dupe:\n    enabled: )false", "$1true");
        assertTrue(run("craft DIAMOND COBBLESTONE DIAMOND DIAMOND SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE DIAMOND DIAMOND DIAMOND DIAMOND")
                .contains("[craft] powertrims:sentry_custom_dupe -> SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE x2"));
    }

    @Test
    void templatesGetTheirConfiguredNameAndLore() {
        run("give SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE 2", "rightclick STONE");
        // Raw 36 is the first hotbar slot when no container view is open.
        String held = slot(36);
        assertTrue(held.startsWith("SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE x2 {name='༄ Silence Trim ༄'"));
        assertTrue(held.contains("Grants Strength I while wearing Full Silenced Trim Armor"));
        // Still named after a reload, and decorated when clicked in an inventory.
        run("op", "/pt reload", "slot 1", "give VEX_ARMOR_TRIM_SMITHING_TEMPLATE", "click 37");
        assertTrue(run("status").stream().anyMatch(l -> ChatColor.stripColor(l).contains("cursor VEX_ARMOR_TRIM_SMITHING_TEMPLATE x1 {name='༄ Spectral Vex Trim ༄'")));
        // Lore values are formatted by their key's unit: ms cooldowns, ticks and seconds.
        run("close", "slot 2", "give WILD_ARMOR_TRIM_SMITHING_TEMPLATE", "rightclick");
        String wild = slot(38);
        // One Wild cooldown is stored in milliseconds and the other in a different unit, yet both
        // lore lines show seconds.
        assertTrue(wild.contains("Cooldown: 60 seconds") && wild.contains("Cooldown: 15 seconds"), wild);
    }
}

/*
 * Exercises trim progression from the console: unlocking templates at the codex, awakening a set
 * into bound armor, and the cast gate that needs such a set. Most tests first switch progression
 * on by rewriting progression.yml. They then build a dune kit with kit(), unlock it with unlock()
 * and awaken it with awaken(). The GUIs have a 27-slot top, so the hotbar sits at raw 54 to 62 and
 * the main inventory starts at raw 27. Status lines use the player's own view, where hotbar slot 0
 * is raw 36.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

/** Trim progression: the codex, the awakening of a set and the cast gate it opens. */
class ProgressionTest extends PluginTest {
    /**
     * Indexed by hotbar slot, so kit() puts the helmet in slot 0 through to the boots in slot 3.
     */
    private static final String[] PIECES = {"HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS"};

    /** Changes a setting in progression.yml and reloads from the console. */
    private void set(String from, String to) throws IOException {
        editConfig("experimental/progression.yml", from, to);
    }

    /** A dune set in hotbar slots 0-3 and the dune catalysts in slots 4-5. */
    private void kit() {
        for (int i = 0; i < 4; i++) {
            run("slot " + i, "give DIAMOND_" + PIECES[i] + " dune gold");
        }
        // A default awakening uses up all of these, and a 1.5 cost multiplier makes them too few.
        run("slot 4", "give DIAMOND 8", "slot 5", "give SANDSTONE 16");
    }

    /** Turns a dune template from hotbar slot 8 in at the codex. */
    private List<String> unlock() {
        // Hotbar slot 8 is raw 62 in the codex view; shift-clicking it moves the template in, and
        // raw 15 then submits it.
        return run("slot 8", "give DUNE_ARMOR_TRIM_SMITHING_TEMPLATE", "/pt codex", "click 62 SHIFT_LEFT", "click 15", "close");
    }

    /** Shift-clicks the four pieces from raw slot first on into the awakening GUI and presses Awaken. */
    private List<String> awaken(int first) {
        // Raw 22 is pressed once all four pieces are in.
        return run("/pt awaken", "click " + first + " SHIFT_LEFT", "click " + (first + 1) + " SHIFT_LEFT",
                "click " + (first + 2) + " SHIFT_LEFT", "click " + (first + 3) + " SHIFT_LEFT", "click 22");
    }

    @Test
    void codexUnlocksTheTemplateAndKeepsItAcrossARestart() throws IOException {
        assertTrue(run("/pt codex").contains("[Steve] Trim progression is disabled."));
        set("enabled: false", "enabled: true");
        List<String> out = run("give DUNE_ARMOR_TRIM_SMITHING_TEMPLATE 2", "/pt codex", "click 54 SHIFT_LEFT", "click 15", "close", "status");
        assertTrue(out.contains("[Steve] [PowerTrims] Unlocked dune in your codex."), out.toString());
        // Two templates were given and the unlock took one, so a single one is left in hotbar slot
        // 0.
        assertTrue(count(out, "[status] raw slot 36: DUNE_ARMOR_TRIM_SMITHING_TEMPLATE x1") == 1, out.toString());
        server.shutdown();
        // After the restart the unlock is still known, so turning in another template is refused.
        start();
        out = run("give DUNE_ARMOR_TRIM_SMITHING_TEMPLATE", "/pt codex", "click 54", "click 11", "click 15", "close", "status");
        assertTrue(out.contains("[Steve] [PowerTrims] You already unlocked dune."), out.toString());
        assertTrue(count(out, "[status] raw slot 36: DUNE_ARMOR_TRIM_SMITHING_TEMPLATE x1") == 1, out.toString());
    }

    @Test
    void codexRefusesAnEmptySlotAndNonTemplatesAndCanKeepTheTemplate() throws IOException {
        set("enabled: false", "enabled: true");
        set("consume_unlock_template: true", "consume_unlock_template: false");
        // Raw 15 with nothing inserted gives the invalid-template error; the diamond lifted from
        // raw 54 is then refused at raw 11 by a cancelled click, and raw 54 takes it back.
        List<String> out = run("/pt codex", "click 15", "give DIAMOND", "click 54", "click 11", "click 54");
        assertTrue(out.contains("[Steve] Error: Insert a valid trim template."), out.toString());
        assertTrue(out.contains("[click] raw 11 LEFT PLACE_ALL (cancelled)"), out.toString());
        out = run("slot 1", "give DUNE_ARMOR_TRIM_SMITHING_TEMPLATE", "click 55 SHIFT_LEFT", "click 15", "close", "status");
        assertTrue(out.contains("[Steve] [PowerTrims] Unlocked dune in your codex."), out.toString());
        // With consume_unlock_template off, the template stays in hotbar slot 1 (raw 37) after the
        // unlock.
        assertTrue(count(out, "[status] raw slot 37: DUNE_ARMOR_TRIM_SMITHING_TEMPLATE x1") == 1, out.toString());
    }

    @Test
    void awakenMarksBindsAndChargesTheSet() throws IOException {
        set("enabled: false", "enabled: true");
        kit();
        unlock();
        assertTrue(awaken(54).contains("[Steve] [PowerTrims] Your dune set has been awakened and bound to you."));
        List<String> status = run("status");
        String owner = "powertrims:powertrim_owner=" + server.getPlayer("Steve").getUniqueId();
        // Every piece carries the gold dune trim, the awakened flag and an owner entry built from
        // the player's UUID.
        assertEquals(4, count(status, "{trim=dune/gold, data={powertrims:powertrim_awakened=1 (Byte), " + owner), status.toString());
        assertEquals(0, count(status, "DIAMOND x") + count(status, "SANDSTONE"), status.toString());
    }

    @Test
    void awakeningRefusalsTakeNothingAndCloseGivesThePiecesBack() throws IOException {
        assertTrue(run("/pt awaken").contains("[Steve] Trim progression is disabled."));
        set("enabled: false", "enabled: true");
        set("enabled: true\n      allow_rebinding", "enabled: false\n      allow_rebinding");
        // The edit before this anchors on the next allow_rebinding line, so only that section's
        // enabled flag flips and progression stays on.
        assertTrue(run("/pt awaken").contains("[Steve] Awakening is disabled in config."));
        set("enabled: false\n      allow_rebinding", "enabled: true\n      allow_rebinding");
        kit();
        assertTrue(awaken(54).contains("[Steve] Error: You have not unlocked this trim in your codex."));
        run("close");
        unlock();
        set("catalyst_cost_multiplier: 1.0", "catalyst_cost_multiplier: 1.5");
        assertTrue(awaken(54).contains("[Steve] Error: You lack the required catalysts for this awakening."));
        // Giving into slot 3 replaces the dune boots with sentry boots, so the set no longer
        // shares one pattern.
        run("close", "slot 3", "give DIAMOND_BOOTS sentry gold");
        assertTrue(awaken(54).contains("[Steve] Error: All four pieces must share the same trim pattern."));
        // Only the helmet is shift-clicked in before Awaken; after close, the helmet, the sentry
        // boots and both catalyst stacks are back in the hotbar.
        List<String> out = run("close", "/pt awaken", "click 54 SHIFT_LEFT", "click 22", "close", "status");
        assertTrue(out.contains("[Steve] Error: Place a full armor set in all four slots."), out.toString());
        assertTrue(out.contains("[status] raw slot 36: DIAMOND_HELMET x1 {trim=dune/gold}"), out.toString());
        assertTrue(out.contains("[status] raw slot 39: DIAMOND_BOOTS x1 {trim=sentry/gold}"), out.toString());
        assertTrue(out.contains("[status] raw slot 40: DIAMOND x8") && out.contains("[status] raw slot 41: SANDSTONE x16"), out.toString());
    }

    @Test
    void shiftClickPutsNoPieceIntoAnotherPiecesSlot() throws IOException {
        set("enabled: false", "enabled: true");
        kit();
        unlock();
        // Slots 1 to 3 become extra helmets, so shift-clicks may fill only the helmet slot and
        // Awaken finds an incomplete set.
        for (int i = 1; i < 4; i++) {
            run("slot " + i, "give DIAMOND_HELMET dune gold");
        }
        List<String> out = awaken(54);
        assertTrue(out.contains("[Steve] Error: Place a full armor set in all four slots."), out.toString());
        assertEquals(4, count(run("close", "status"), ": DIAMOND_HELMET x1 {trim=dune/gold}"));
    }

    @Test
    void awakeningWithoutBindingOrCostAndRebindingOff() throws IOException {
        set("enabled: false", "enabled: true");
        set("consume_catalysts: true", "consume_catalysts: false");
        set("bind_on_awaken: true", "bind_on_awaken: false");
        kit();
        unlock();
        // With bind_on_awaken off, the message lacks the bound-to-you wording.
        assertTrue(awaken(54).contains("[Steve] [PowerTrims] Your dune set has been awakened."));
        List<String> status = run("status");
        // No owner entry follows the trim key, and with consume_catalysts off the diamonds stay.
        assertEquals(4, count(status, "powertrim_awakened=1 (Byte), powertrims:powertrim_trim_key=dune"), status.toString());
        assertTrue(status.contains("[status] raw slot 40: DIAMOND x8"), status.toString());
        set("allow_rebinding: true", "allow_rebinding: false");
        // The same pieces, already awakened, are refused once rebinding is off.
        assertTrue(awaken(54).contains("[Steve] Error: An armor piece is already awakened. Rebinding is disabled."));
    }

    @Test
    void castNeedsAnAwakenedSetBoundToTheCaster() throws IOException {
        set("enabled: false", "enabled: true");
        kit();
        for (int i = 0; i < 4; i++) {
            // Equipping straight from the kit gives a set that is not awakened.
            run("slot " + i, "equip");
        }
        assertTrue(run("sneak", "swap", "unsneak").contains("[Steve] Error: This set is cosmetic only. Awaken it to use abilities."));
        // Raw 5 to 8 are the armor slots in the player's own view; shift-clicking takes the pieces
        // off into the main inventory, which awaken(27) reads in the GUI.
        run("click 5 SHIFT_LEFT", "click 6 SHIFT_LEFT", "click 7 SHIFT_LEFT", "click 8 SHIFT_LEFT");
        unlock();
        awaken(27);
        for (int i = 0; i < 4; i++) {
            run("slot " + i, "equip");
        }
        // One tick lets the newly equipped armor be seen before the cast.
        run("tick 1", "sneak", "swap", "unsneak");
        // A STRENGTH effect shows the dune ability went off.
        assertTrue(run("status").stream().anyMatch(l -> l.startsWith("[status] effects") && l.contains("STRENGTH")));
        PlayerInventory steve = server.getPlayer("Steve").getInventory();
        run("player Alex");
        // PlayerInventory indices 36 to 39 are the armor slots, so Alex receives copies of Steve's
        // bound armor.
        for (int slot = 36; slot < 40; slot++) {
            server.getPlayer("Alex").getInventory().setItem(slot, steve.getItem(slot).clone());
        }
        assertTrue(run("sneak", "swap").contains("[Alex] Error: This awakened set belongs to another player."));
    }
}

/*
 * Tests tool trims end to end: smithing a dune template onto a tool in /ttupgrade, lore built from
 * tool-trims.yml, and the four triggers with their cooldown, resonance and refusals. The dune
 * armor ability is checked too. smith() makes the trimmed item in hotbar slot 0 that most tests
 * start from. line() picks one output line, and combo() lands the three hits that fire the melee
 * trigger. Some tests sleep on the wall clock, so those windows and cooldowns run in real time,
 * not ticks.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Tool trims: /ttupgrade smithing, the four triggers and the Dune tool-trim and armor abilities. */
class ToolTrimTest extends PluginTest {

    /** Smiths a Dune tool trim onto a new item in /ttupgrade; the item ends up in hotbar slot 0. */
    private List<String> smith(String material) {
        // The screen has a 4-slot top, so hotbar slot 0 is raw 31; each input is given into slot 0
        // and shift-clicked in, then the result is taken from raw 3.
        return run("/ttupgrade", "give DUNE_ARMOR_TRIM_SMITHING_TEMPLATE", "click 31 SHIFT_LEFT", "give " + material,
                "click 31 SHIFT_LEFT", "click 3", "close");
    }

    private static String line(List<String> out, String part) {
        // Returns an empty string when nothing matches, so a contains or endsWith check fails
        // instead of throwing.
        return out.stream().filter(l -> l.contains(part)).findFirst().orElse("");
    }

    private List<String> combo(int target) {
        return run("attack " + target, "attack " + target, "attack " + target, "tick 1");
    }

    @Test
    void ttupgradeOpensTheSmithingScreen() throws Exception {
        assertTrue(run("/ttupgrade").contains("[Steve inventory] opened 'Tool Trim Smithing' (4 slots)"));
        assertTrue(run("close", "console /ttupgrade").contains("[Console] This command can only be used by players."));
        editConfig("experimental/tool-trims.yml", "  enabled: true\n  smithing:", "  enabled: false\n  smithing:");
        assertTrue(run("/ttupgrade").contains("[Steve] Tool trims are currently disabled."));
    }

    @Test
    void smithingTrimsTheToolAndUsesUpTheInputs() {
        List<String> out = smith("IRON_AXE");
        assertTrue(out.contains("[Steve sound] BLOCK_SMITHING_TABLE_USE at world 0.50,64.00,0.50 volume 1.0 pitch 1.1"), out.toString());
        List<String> status = run("status");
        // The 12000 cooldown shows as 12 seconds, and resonance needs 2 matching armor pieces by
        // default.
        assertTrue(line(status, "main hand").contains("IRON_AXE x1 {lore=[§7Tool Trim: §6Dune, §cMelee: §fSand Slash §8(12 seconds§8), "
                + "§aTool: §fExcavate §8(20 seconds§8), §dResonance: §72+ matching armor pieces], data={powertrims:tool_trim=dune"), status.toString());
        assertEquals(1, count(status, "[status] raw slot"), status.toString());
    }

    @Test
    void smithingRefusesRetrimsAndTemplatesNotAllowedAndCloseGivesBack() throws Exception {
        smith("IRON_SWORD");
        editConfig("experimental/tool-trims.yml", "allow_retrim: true", "allow_retrim: false");
        editConfig("experimental/tool-trims.yml", "      - sentry\n", "");
        // With retrim off, the trimmed sword from raw 31 and a new template from raw 32 are
        // refused with the anvil sound.
        List<String> out = run("slot 1", "give DUNE_ARMOR_TRIM_SMITHING_TEMPLATE", "/ttupgrade", "click 32 SHIFT_LEFT", "click 31 SHIFT_LEFT", "click 3");
        assertTrue(out.contains("[Steve sound] BLOCK_ANVIL_LAND at world 0.50,64.00,0.50 volume 0.6 pitch 0.7"), out.toString());
        List<String> status = run("close", "status");
        assertTrue(line(status, "raw slot 36").endsWith("DUNE_ARMOR_TRIM_SMITHING_TEMPLATE x1"), status.toString());
        assertTrue(line(status, "raw slot 37").contains("IRON_SWORD x1 {lore=[§7Tool Trim: §6Dune"), status.toString());
        // A sentry template, now dropped from the allowed list, is refused on a plain sword, which
        // is then found untrimmed.
        out = run("slot 2", "give SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE", "slot 3", "give IRON_SWORD", "/ttupgrade",
                "click 33 SHIFT_LEFT", "click 34 SHIFT_LEFT", "click 3", "close", "status");
        assertTrue(out.contains("[Steve sound] BLOCK_ANVIL_LAND at world 0.50,64.00,0.50 volume 0.6 pitch 0.7"), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[status\\] raw slot \\d+: IRON_SWORD x1")), out.toString());
    }

    @Test
    void loreFollowsTheSettingsOnClickInteractAndJoin() throws Exception {
        smith("IRON_SWORD");
        editConfig("experimental/tool-trims.yml", "cooldown: 12000, ability_name: Sand Slash", "cooldown: 60000, ability_name: Sand Blade");
        // Clicking raw 36 lifts the sword to the cursor and rewrites its lore, so 60000 now reads
        // as 1 minute; the next click puts it back.
        assertTrue(line(run("click 36", "status"), "cursor").contains("§cMelee: §fSand Blade §8(1 minute§8)"));
        run("click 36");
        editConfig("experimental/tool-trims.yml", "min_armor_pieces: 2", "min_armor_pieces: 4");
        // A right-click, and below it a rejoin, each refresh the resonance line from the current
        // setting.
        assertTrue(line(run("rightclick", "status"), "main hand").contains("§dResonance: §74+ matching armor pieces"));
        editConfig("experimental/tool-trims.yml", "min_armor_pieces: 4", "min_armor_pieces: 3");
        assertTrue(line(run("quit", "player Steve", "status"), "main hand").contains("§dResonance: §73+ matching armor pieces"));
    }

    @Test
    void meleeComboFiresTheSandSlashAndShowsTheBuildUp() {
        smith("IRON_SWORD");
        int far = zombie(3);
        int near = zombie(1);
        // The first hit shows progress 1/3 on the action bar.
        assertTrue(line(run("attack " + far, "tick 4"), "[Steve actionbar] [Sand Slash]").endsWith(" 1/3"));
        assertTrue(run("attack " + far, "attack " + far, "tick 1").contains("[Steve] Sand Slash!"));
        // The slash aimed at the far zombie hurts the near one by 2.2.
        assertTrue(line(run("mobs"), "#" + near + " ZOMBIE").contains("health 17.8/20.0"));
    }

    @Test
    void meleeComboStartsOverOnDamageOrTimeout() {
        smith("IRON_SWORD");
        int first = zombie(3);
        int second = zombie(3);
        // Damage before the third hit, then an 81-tick pause between hits, each restart the count,
        // so no three-hit run completes.
        List<String> out = run("attack " + first, "attack " + first, "hurt 1", "attack " + second, "tick 81",
                "attack " + second, "attack " + second);
        assertFalse(out.contains("[Steve] Sand Slash!"), out.toString());
    }

    @Test
    void bowDrawOfChargeMinFiresTheSandArrow() {
        smith("BOW");
        run("slot 1", "give ARROW 16", "slot 0");
        // A 300 draw is below the charge minimum; 800 meets it.
        assertFalse(run("shoot 300").contains("[Steve] Sand Arrow!"));
        assertTrue(run("shoot 800").contains("[Steve] Sand Arrow!"));
    }

    @Test
    void shieldHitWithinTheParryWindowFiresTheSandGuard() throws Exception {
        smith("SHIELD");
        int attacker = zombie(3);
        run("swap", "rightclick");
        // The 600 ms wait lets the parry window from raising the shield lapse, so that hit is no
        // parry; raising it again and hitting at once is.
        Thread.sleep(600);
        assertFalse(run("hurt 1 " + attacker).contains("[Steve] Sand Guard!"));
        assertTrue(run("rightclick", "hurt 1 " + attacker).contains("[Steve] Sand Guard!"));
    }

    @Test
    void toolFlowBreaksTheVeinOnce() {
        smith("IRON_PICKAXE");
        for (int z = 0; z < 7; z++) {
            run("setblock SAND 2 1 " + z, "break 2 1 " + z);
        }
        // These loops fill a 3 by 3 wall of sand at x 5 to 7, heights 1 to 3.
        for (int x = 5; x < 8; x++) {
            for (int y = 1; y < 4; y++) {
                run("setblock SAND " + x + " " + y + " 0");
            }
        }
        List<String> out = run("break 5 1 0", "break 7 3 0", "break 6 2 0");
        assertEquals(1, count(out, "[Steve] Excavate!"), out.toString());
        // Breaking the first block clears the whole wall, so the next two positions are already
        // air; heights are offset from 64, so height 3 shows as y 67.
        assertTrue(out.contains("[break] AIR at 7,67,0 not broken") && out.contains("[break] AIR at 6,66,0 not broken"), out.toString());
    }

    @Test
    void cooldownIsWaitedOutAndResonanceHalvesIt() throws Exception {
        // The pattern is a regular expression, so the brace is escaped; the melee cooldown drops
        // to 1000.
        editConfig("experimental/tool-trims.yml", "melee: \\{enabled: true, cooldown: 12000", "melee: {enabled: true, cooldown: 1000");
        smith("IRON_SWORD");
        int near = zombie(1);
        assertTrue(combo(zombie(3)).contains("[Steve] Sand Slash!"));
        // A second combo straight away falls inside the cooldown.
        assertFalse(combo(zombie(3)).contains("[Steve] Sand Slash!"));
        // A dune helmet and boots give two matching pieces, the default resonance minimum.
        run("slot 1", "give DIAMOND_HELMET dune gold", "equip", "give DIAMOND_BOOTS dune gold", "equip", "slot 0");
        Thread.sleep(1000);
        assertTrue(combo(zombie(3)).contains("[Steve] Sand Slash!"));
        // The near zombie has lost 5.5 in all: 2.2 from the first slash and 3.3 from this resonant
        // one.
        assertTrue(line(run("mobs"), "#" + near + " ZOMBIE").contains("health 14.5/20.0"));
        Thread.sleep(600);
        // 600 ms is past half of the 1000 cooldown, so resonance has halved it.
        assertTrue(combo(zombie(3)).contains("[Steve] Sand Slash!"));
    }

    @Test
    void duneArmorRaisesTheSandstorm() {
        for (String piece : new String[] {"HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS"}) {
            run("give DIAMOND_" + piece + " dune gold", "equip");
        }
        int enemy = zombie(3);
        run("sneak", "swap", "tick 2");
        // The knockback acts before the storm's pull begins.
        assertTrue(server.world().entityById(enemy).getLocation().getZ() > 5);
        run("tick 23");
        // The caster gains strength at x1 and speed at x2.
        assertTrue(line(run("status"), "[status] effects").matches(".*STRENGTH:\\d+t\\*x1, SPEED:\\d+t\\*x2.*"));
        List<String> mobs = run("mobs");
        // The storm shows eight block displays, and the enemy loses 4 health; 100 ticks later no
        // display is left.
        assertEquals(8, count(mobs, "BLOCK_DISPLAY at"), mobs.toString());
        assertTrue(line(mobs, "#" + enemy + " ZOMBIE").contains("health 16.0/20.0"), mobs.toString());
        assertEquals(0, count(run("tick 100", "mobs"), "BLOCK_DISPLAY"));
    }
}

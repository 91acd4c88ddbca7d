package divi.powerTrims;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInEntity;

/**
 * Console helpers for the armor-trim ability tests: wearing a set, casting, spawning, config edits.
 */
abstract class AbilityTest extends PluginTest {

    /** Lines that give and equip helmet, chestplate, leggings and boots trimmed with these patterns (the last repeats). */
    static String[] wear(String... patterns) {
        String[] pieces = {"HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS"};
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            lines.add("give NETHERITE_" + pieces[i] + " 1 " + patterns[Math.min(i, patterns.length - 1)] + " diamond");
            lines.add("equip");
        }
        return lines.toArray(new String[0]);
    }

    /** Sneak + swap-hands, then stand up again. */
    List<String> cast() {
        return run("sneak", "swap", "unsneak");
    }

    /** True when a line contains the text. */
    static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** Spawns the entity that many blocks ahead of the current player. */
    StandInEntity spawn(String type, int distance) {
        Matcher id = Pattern.compile("#(\\d+)").matcher(String.join("\n", run("spawn " + type + " " + distance)));
        id.find();
        return server.world().entityById(Integer.parseInt(id.group(1)));
    }

    /** What "status" prints for the named player; the console stays with Steve. */
    List<String> status(String player) {
        return run("player " + player, "status", "player Steve");
    }
}

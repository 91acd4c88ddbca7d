/*
 * Checks that the plugin loads enabled and that /pt help lists the reload command.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

    @Test
    void pluginIsEnabledAndAnswersTheConsole() {
        assertTrue(server.getPluginManager().getPlugin("PowerTrims").isEnabled());
        assertTrue(run("/pt help").contains("[Steve]   /pt reload — Reload configuration"));
    }
}

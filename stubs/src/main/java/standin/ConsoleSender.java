// Stand-in for the Paper server (not the real server): the part of it PowerTrims needs.
package standin;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

// The server console as a command sender: an operator, printing what it is sent.
final class ConsoleSender implements CommandSender {
    private final StandInServer server;

    ConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n", -1)) {
            server.print("[Console] " + ChatColor.stripColor(line));
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return server.permissionDefault(name, true);
    }
}

// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package com.destroystokyo.paper.exception;

import org.bukkit.plugin.Plugin;

/** A plug-in's handler or task threw: the server wraps the throwable with the plug-in it came from. */
public class ServerPluginException extends ServerException {
    private final Plugin responsiblePlugin;

    public ServerPluginException(String message, Throwable cause, Plugin responsiblePlugin) {
        super(message, cause);
        this.responsiblePlugin = responsiblePlugin;
    }

    public Plugin getResponsiblePlugin() {
        return responsiblePlugin;
    }
}

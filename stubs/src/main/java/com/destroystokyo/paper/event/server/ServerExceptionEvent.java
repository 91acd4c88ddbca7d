// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package com.destroystokyo.paper.event.server;

import com.destroystokyo.paper.exception.ServerException;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

// Fired by the server when a plug-in's event handler, task or command throws.
public class ServerExceptionEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final ServerException exception;

    public ServerExceptionEvent(ServerException exception) {
        this.exception = exception;
    }

    public ServerException getException() {
        return exception;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}

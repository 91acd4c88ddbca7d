// Stand-in for the Paper server (not the real server): the part of it PowerTrims needs.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerPluginException;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

// The loaded plug-ins and their event handlers. An event reaches every handler whose parameter
// type it is an instance of, LOWEST to MONITOR, in order of registration within a priority.
public final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    final Map<String, PluginContext> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled, Plugin plugin) {
    }

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    @Override
    public Plugin getPlugin(String name) {
        PluginContext context = plugins.get(name);
        return context != null ? context.plugin : null;
    }

    @Override
    public boolean isPluginEnabled(String name) {
        PluginContext context = plugins.get(name);
        return context != null && context.enabled;
    }

    public List<JavaPlugin> plugins() {
        List<JavaPlugin> result = new ArrayList<>();
        plugins.values().forEach(context -> result.add(context.plugin));
        return result;
    }

    /**
     * Handlers are added whether or not the plug-in is enabled, while Bukkit's registerEvents
     * throws IllegalPluginAccessException for a plug-in that is not enabled.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?> type = method.getParameterCount() == 1 ? method.getParameterTypes()[0] : null;
            if (type == null || !Event.class.isAssignableFrom(type)) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, type, annotation.priority(), annotation.ignoreCancelled(), plugin));
        }
    }

    void unregisterAll(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    /**
     * Matching goes by instanceof, so a handler for a parent event class also gets subclass events
     * here; Bukkit binds each handler to its parameter class's HandlerList, so an event with its
     * own list skips the parent's handlers.
     */
    @Override
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            if (handler.type.isInstance(event)) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : matching) {
            if (!handler.plugin.isEnabled()
                    || handler.ignoreCancelled && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                String message = "Could not pass event " + event.getEventName() + " to " + handler.plugin.getDescription().getFullName();
                server.getLogger().severe(message);
                server.printThrowable(e.getCause());
                if (!(event instanceof ServerExceptionEvent)) {
                    callEvent(new ServerExceptionEvent(new ServerPluginException(message, e.getCause(), handler.plugin)));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

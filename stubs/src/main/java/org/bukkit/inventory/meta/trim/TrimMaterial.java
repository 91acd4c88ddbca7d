// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimMaterial extends Keyed {
}

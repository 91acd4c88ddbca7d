// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    BlockData clone();
}

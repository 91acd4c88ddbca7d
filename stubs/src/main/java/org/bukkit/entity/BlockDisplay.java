// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {
    void setBlock(BlockData block);
}

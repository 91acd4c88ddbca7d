// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.block.data;

public interface Levelled extends BlockData {
    void setLevel(int level);
}

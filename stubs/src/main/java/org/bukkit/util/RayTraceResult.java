// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;
    private final Entity hitEntity;

    /**
     * A null hit position throws NullPointerException here, where Bukkit checks it and throws
     * IllegalArgumentException.
     */
    public RayTraceResult(Vector hitPosition, Block hitBlock, Entity hitEntity) {
        this.hitPosition = hitPosition.clone();
        this.hitBlock = hitBlock;
        this.hitEntity = hitEntity;
    }

    public Vector getHitPosition() {
        return hitPosition.clone();
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    @Override
    public String toString() {
        return "RayTraceResult[" + hitPosition + (hitBlock != null ? " block " + hitBlock.getType() : "")
                + (hitEntity != null ? " entity " + hitEntity.getName() : "") + "]";
    }
}

// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class StandInPlayer extends StandInLivingEntity implements Player {
    private final String name;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInInventoryView ownView;
    private StandInInventoryView view;
    private ItemStack cursor;
    private boolean online = true;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20;
    private float saturation = 5;
    private boolean sneaking;
    private boolean sprinting;
    private boolean flying;
    private boolean allowFlight;
    private final Map<Material, Long> cooldownUntil = new EnumMap<>(Material.class);
    private final Set<UUID> hidden = new HashSet<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            sendMessage(ChatMessageType.CHAT, component);
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            if (position == ChatMessageType.ACTION_BAR) {
                server().print("[" + name + " actionbar] " + ChatColor.stripColor(text));
            } else {
                StandInPlayer.this.sendMessage(text);
            }
        }
    };

    public StandInPlayer(StandInServer server, String name, StandInWorld world) {
        super(world, new Location(world, 0.5, StandInWorld.GROUND_Y, 0.5), EntityType.PLAYER);
        this.name = name;
        StandInInventory grid = StandInInventory.create(this, InventoryType.CRAFTING, "Crafting");
        this.ownView = new StandInInventoryView(grid, this, "Crafting");
        this.view = ownView;
        world.add(this);
    }

    // Leaves with an open screen closed and the keys let go; the rest is kept for a rejoin, as a real server saves it.
    public void leave() {
        if (view != ownView) closeInventory();
        sneaking = sprinting = false;
        online = false;
        world.remove(this);
    }

    void rejoin() {
        online = true;
        world.add(this);
    }

    @Override
    public String getName() {
        return name;
    }

    /** Offline-mode id: a name gets the same id on every start, so saved per-player data finds its player again. */
    @Override
    public java.util.UUID getUniqueId() {
        return java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        for (String line : message.split("\n", -1)) {
            server().print("[" + name + "] " + ChatColor.stripColor(line));
        }
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server().print("[" + name + " title] " + ChatColor.stripColor(title == null ? "" : title)
                + " | " + ChatColor.stripColor(subtitle == null ? "" : subtitle));
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op passes every permission here, even one whose default is false. On the server, op
        // grants only permissions that default to op or true.
        return op || server().permissionDefault(permission, false);
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        cooldownUntil.put(material, server().currentTick() + ticks);
    }

    @Override
    public int getCooldown(Material material) {
        return (int) Math.max(0, cooldownUntil.getOrDefault(material, 0L) - server().currentTick());
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isValid() {
        return online && super.isValid();
    }

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    public StandInInventoryView view() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (view != ownView) closeInventory();
        StandInInventory top = (StandInInventory) inventory;
        view = new StandInInventoryView(top, this, top.getTitle());
        top.viewers.add(this);
        server().print("[" + name + " inventory] opened '" + ChatColor.stripColor(top.getTitle()) + "' (" + top.getSize() + " slots)");
        return view;
    }

    @Override
    public void closeInventory() {
        StandInInventoryView closing = view;
        call(new InventoryCloseEvent(closing));
        if (view != closing) return;
        ItemStack held = cursor;
        cursor = null;
        if (!StandInInventory.empty(held)) give(held);
        if (closing == ownView) {
            Inventory grid = closing.getTopInventory();
            for (int i = 1; i < grid.getSize(); i++) {
                ItemStack item = grid.getItem(i);
                grid.setItem(i, null);
                if (item != null) give(item);
            }
        } else {
            ((StandInInventory) closing.getTopInventory()).viewers.remove(this);
            server().print("[" + name + " inventory] closed '" + ChatColor.stripColor(closing.getTitle()) + "'");
        }
        view = ownView;
    }

    void give(ItemStack item) {
        for (ItemStack rest : inventory.addItem(item).values()) world.dropItemNaturally(getLocation(), rest);
    }

    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = StandInInventory.empty(item) ? null : item.clone();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public boolean isBlocking() {
        // Always false here; the server reports true while the player raises a shield.
        return false;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) flying = false;
        allowFlight = flight;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        foodLevel = value;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        saturation = Math.min(value, foodLevel);
    }

    @Override
    public double getHealthScale() {
        return 20;
    }

    /**
     * Does nothing here; the server resends the inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public boolean breakBlock(Block block) {
        if (block.getType().isAir()) return false;
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        call(event);
        if (event.isCancelled()) return false;
        // Only sets the block to air, with no drops and no tool use, unlike the server's
        // breakBlock.
        block.setType(Material.AIR);
        return true;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server().print("[" + name + " sound] " + sound + " at " + location + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public Location getEyeLocation() {
        Location eye = getLocation();
        eye.setY(eye.getY() + (sneaking ? 1.27 : 1.62) * getAttribute(org.bukkit.attribute.Attribute.GENERIC_SCALE).getValue());
        return eye;
    }

    @Override
    boolean canBeHurt() {
        // Only survival players take damage here; on the server, adventure-mode players are hurt
        // too.
        return !invulnerable && online && gameMode == GameMode.SURVIVAL;
    }

    @Override
    boolean hasPhysics() {
        return !flying && gameMode != GameMode.SPECTATOR;
    }

    @Override
    public boolean teleport(Location to) {
        if (!online || dead) return false;
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), PlayerTeleportEvent.TeleportCause.PLUGIN);
        call(event);
        if (event.isCancelled()) return false;
        return super.teleport(event.getTo());
    }

    @Override
    boolean move(Location from, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, from, to);
        call(event);
        if (event.isCancelled()) {
            location = from;
            return false;
        }
        location = event.getTo().clone();
        return true;
    }

    @Override
    void die() {
        dead = true;
        health = 0;
        clearEffects(true);
        // The player respawns at once at the fixed spawn point, with no respawn step and no
        // PlayerRespawnEvent. Drops come from the raw inventory contents, not from the event's
        // drop list, which listeners can edit on the server.
        PlayerDeathEvent event = new PlayerDeathEvent(this);
        call(event);
        server().print("[death] " + name + " died");
        if (!event.getKeepInventory()) {
            for (ItemStack item : inventory.getContents()) {
                if (item != null) world.dropItemNaturally(getLocation(), item);
            }
            inventory.clear();
        }
        if (view != ownView) closeInventory();
        dead = false;
        health = maxHealth();
        foodLevel = 20;
        saturation = 5;
        fallDistance = 0;
        velocity = new org.bukkit.util.Vector(0, 0, 0);
        location = new Location(world, 0.5, StandInWorld.GROUND_Y, 0.5);
        onGround = true;
        server().print("[respawn] " + name + " at " + location);
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

// The console verbs that act as the player does, each firing the events a real server fires for that action, with
// the same initial state.
public final class Actions {
    /**
     * Only these five blocks count as usable when right-clicked; on a real server many more react,
     * such as doors, buttons and furnaces, and here a click on any of those goes on to the held
     * item instead.
     */
    private static final List<Material> BLOCKS_WITH_USE = List.of(Material.CHEST, Material.CRAFTING_TABLE, Material.LEVER,
            Material.REPEATER, Material.COMPARATOR);

    private Actions() {
    }

    public static boolean run(StandInServer server, StandInPlayer player, String line) {
        String[] a = line.trim().split("\\s+");
        String verb = a[0].toLowerCase(Locale.ROOT);
        try {
            switch (verb) {
                case "give" -> give(server, player, a);
                case "equip" -> equip(server, player);
                case "slot" -> slot(server, player, a);
                case "sneak", "unsneak" -> {
                    player.setSneaking(verb.equals("sneak"));
                    server.print("[" + verb + "] " + player.getName() + " sneaking " + player.isSneaking());
                }
                case "swap" -> swap(server, player);
                case "rightclick" -> rightClickVerb(server, player, a);
                case "setblock" -> {
                    Block block = relative(player, a, 2);
                    block.setType(material(arg(a, 1, "setblock <MATERIAL> <dx> <dy> <dz>")));
                    server.print("[setblock] " + block);
                }
                case "break" -> {
                    Block block = relative(player, a, 1);
                    Material was = block.getType();
                    boolean broken = player.breakBlock(block);
                    server.print("[break] " + was + " at " + block.getX() + "," + block.getY() + "," + block.getZ() + (broken ? " broken" : " not broken"));
                }
                case "click" -> click(server, player, a);
                case "drag" -> drag(server, player, a);
                case "close" -> player.closeInventory();
                case "chat" -> chat(server, player, line.trim().substring(4).trim());
                case "craft" -> craft(server, player, a);
                case "spawn" -> spawn(server, player, a);
                case "mobs" -> mobs(server, player);
                case "attack" -> attack(server, player, a);
                case "hurt" -> hurt(server, player, a);
                case "shoot" -> shoot(server, player, a);
                case "die" -> player.setHealth(0);
                case "status" -> status(server, player);
                case "region" -> region(server, player, a);
                default -> {
                    return false;
                }
            }
        } catch (Usage e) {
            server.print("[" + verb + "] " + e.getMessage());
        }
        return true;
    }

    // region <name> <radius> allow|deny <flag>: a WorldGuard cuboid around the player with the flag set.
    private static void region(StandInServer server, StandInPlayer player, String[] a) {
        String usage = "region <name> <radius> allow|deny <flag>";
        if (!server.getPluginManager().isPluginEnabled("WorldGuard")
                || !(WorldGuard.getInstance().getPlatform() instanceof StandInWorldGuard regions)) {
            throw new Usage("WorldGuard is not loaded");
        }
        String name = arg(a, 1, usage);
        int radius = number(arg(a, 2, usage));
        StateFlag.State state;
        try {
            state = StateFlag.State.valueOf(arg(a, 3, usage).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Usage("usage: " + usage);
        }
        String flag = arg(a, 4, usage);
        if (!(WorldGuard.getInstance().getFlagRegistry().get(flag) instanceof StateFlag)) {
            throw new Usage("unknown state flag: " + flag);
        }
        Location at = player.getLocation();
        regions.add(new StandInWorldGuard.Region(name, at.getBlockX() - radius, at.getBlockY() - radius, at.getBlockZ() - radius,
                at.getBlockX() + radius, at.getBlockY() + radius, at.getBlockZ() + radius, Map.of(flag, state)));
        server.print("[region] " + name + " around " + at.getBlockX() + "," + at.getBlockY() + "," + at.getBlockZ()
                + " radius " + radius + ": " + flag + " " + state);
    }

    private static final class Usage extends RuntimeException {
        Usage(String message) {
            super(message);
        }
    }

    private static String arg(String[] a, int i, String usage) {
        if (i >= a.length) throw new Usage("usage: " + usage);
        return a[i];
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Usage("not a number: " + s);
        }
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new Usage("unknown material: " + name);
        return m;
    }

    private static void call(StandInServer server, Event event) {
        server.getPluginManager().callEvent(event);
    }

    private static boolean empty(ItemStack item) {
        return StandInInventory.empty(item);
    }

    private static String item(ItemStack item) {
        return StandInItemMeta.describe(item);
    }

    private static Block relative(StandInPlayer player, String[] a, int from) {
        String usage = "setblock <MATERIAL> <dx> <dy> <dz> | break <dx> <dy> <dz>";
        Location l = player.getLocation();
        return player.getWorld().getBlockAt(l.getBlockX() + number(arg(a, from, usage)), l.getBlockY() + number(arg(a, from + 1, usage)),
                l.getBlockZ() + number(arg(a, from + 2, usage)));
    }

    private static Vector facing(StandInPlayer player) {
        Vector dir = player.getLocation().getDirection().setY(0);
        return dir.lengthSquared() < 1e-9 ? new Vector(0, 0, 1) : dir.normalize();
    }

    private static void give(StandInServer server, StandInPlayer player, String[] a) {
        String usage = "give <MATERIAL> [amount] [<trim pattern> <trim material>]";
        Material type = material(arg(a, 1, usage));
        int next = 2;
        int amount = 1;
        if (a.length > 2 && a[2].matches("\\d+")) {
            amount = number(a[2]);
            next = 3;
        }
        ItemStack stack = new ItemStack(type, amount);
        if (a.length > next) {
            TrimPattern pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(a[next].toLowerCase(Locale.ROOT)));
            TrimMaterial trimMaterial = Registry.TRIM_MATERIAL.get(NamespacedKey.minecraft(arg(a, next + 1, usage).toLowerCase(Locale.ROOT)));
            if (pattern == null) throw new Usage("unknown trim pattern: " + a[next]);
            if (trimMaterial == null) throw new Usage("unknown trim material: " + a[next + 1]);
            ItemMeta meta = stack.getItemMeta();
            if (!(meta instanceof ArmorMeta armor)) throw new Usage(type + " cannot have a trim");
            StandInItemMeta.setTrim(armor, new ArmorTrim(trimMaterial, pattern));
            stack.setItemMeta(armor);
        }
        // The new stack overwrites whatever is in the held hotbar slot, whereas the vanilla give
        // command adds it to free or matching slots and drops what does not fit.
        int slot = player.getInventory().getHeldItemSlot();
        player.getInventory().setItem(slot, stack);
        server.print("[give] " + player.getName() + ": " + item(stack) + " in hotbar slot " + slot);
    }

    private static void equip(StandInServer server, StandInPlayer player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (StandInPlayerInventory.armorSlotFor(held) < 0) throw new Usage("not an armor piece in the main hand: " + item(held));
        rightClick(server, player, null);
    }

    private static void rightClickVerb(StandInServer server, StandInPlayer player, String[] a) {
        if (a.length < 2) {
            rightClick(server, player, null);
            return;
        }
        Material type = material(a[1]);
        if (!type.isBlock() || type.isAir()) throw new Usage("not a block: " + type);
        Location l = player.getLocation();
        Vector dir = facing(player);
        Block block = player.getWorld().getBlockAt((int) Math.floor(l.getX() + dir.getX() * 1.5), l.getBlockY(),
                (int) Math.floor(l.getZ() + dir.getZ() * 1.5));
        block.setType(type);
        server.print("[rightclick] " + block);
        rightClick(server, player, block);
    }

    private static void rightClick(StandInServer server, StandInPlayer player, Block block) {
        ItemStack main = player.getInventory().getItemInMainHand();
        ItemStack off = player.getInventory().getItemInOffHand();
        if (block == null && empty(main) && empty(off)) {
            server.print("[rightclick] empty hands into the air: the client sends nothing");
            return;
        }
        if (!empty(main) || block != null) {
            if (interact(server, player, block, EquipmentSlot.HAND, main) || hasUse(main)) return;
        }
        if (!empty(off)) interact(server, player, block, EquipmentSlot.OFF_HAND, off);
    }

    private static boolean hasUse(ItemStack item) {
        if (empty(item)) return false;
        Material t = item.getType();
        return StandInPlayerInventory.armorSlotFor(item) >= 0 || t == Material.BOW || t == Material.CROSSBOW || t == Material.TRIDENT
                || t == Material.SHIELD || t == Material.ENDER_PEARL || t == Material.POTION || t == Material.CHORUS_FRUIT;
    }

    private static boolean interact(StandInServer server, StandInPlayer player, Block block, EquipmentSlot hand, ItemStack item) {
        Action action = block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, empty(item) ? null : item, block, hand);
        call(server, event);
        server.print("[interact] " + action + " " + hand + " with " + item(item) + ": cancelled " + event.isCancelled()
                + ", block " + event.useInteractedBlock() + ", item " + event.useItemInHand());
        if (block != null && BLOCKS_WITH_USE.contains(block.getType()) && !player.isSneaking()
                && event.useInteractedBlock() != Event.Result.DENY) {
            server.print("[interact] " + player.getName() + " used " + block.getType());
            return true;
        }
        if (empty(item) || event.useItemInHand() == Event.Result.DENY) return false;
        int armorSlot = StandInPlayerInventory.armorSlotFor(item);
        if (armorSlot >= 0) {
            StandInPlayerInventory inventory = player.getInventory();
            int handSlot = inventory.slotOf(hand);
            ItemStack worn = inventory.getItem(armorSlot);
            inventory.setItem(armorSlot, item);
            inventory.setItem(handSlot, worn);
            server.print("[equip] " + player.getName() + " wears " + item(inventory.getItem(armorSlot)));
            return true;
        }
        return false;
    }

    private static void slot(StandInServer server, StandInPlayer player, String[] a) {
        int slot = number(arg(a, 1, "slot <0-8>"));
        if (slot < 0 || slot > 8) throw new Usage("usage: slot <0-8>");
        int previous = player.getInventory().getHeldItemSlot();
        if (slot == previous) {
            server.print("[slot] already holding slot " + slot);
            return;
        }
        // Bukkit's event carries both the previous and the new slot, while this one is built from
        // the new slot alone.
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(player, slot);
        call(server, event);
        if (!event.isCancelled()) player.getInventory().setHeldItemSlot(slot);
        server.print("[slot] " + player.getName() + " holds slot " + player.getInventory().getHeldItemSlot()
                + (event.isCancelled() ? " (cancelled)" : "") + ": " + item(player.getInventory().getItemInMainHand()));
    }

    private static void swap(StandInServer server, StandInPlayer player) {
        StandInPlayerInventory inventory = player.getInventory();
        // Bukkit's event carries both hand items and the server applies the items the handlers
        // leave in it; here the two hands are simply exchanged when the event is not cancelled.
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player);
        call(server, event);
        if (!event.isCancelled()) {
            ItemStack main = inventory.getItemInMainHand().clone();
            inventory.setItemInMainHand(inventory.getItemInOffHand().clone());
            inventory.setItemInOffHand(main);
        }
        server.print("[swap] " + (event.isCancelled() ? "cancelled; " : "") + "main " + item(inventory.getItemInMainHand())
                + ", off " + item(inventory.getItemInOffHand()));
    }

    private static boolean accepts(StandInInventoryView view, int raw, ItemStack item) {
        SlotType type = view.getSlotType(raw);
        if (type == SlotType.RESULT || type == SlotType.OUTSIDE) return false;
        if (type == SlotType.ARMOR) return StandInPlayerInventory.armorSlotFor(item) == view.convertSlot(raw);
        return true;
    }

    private static void click(StandInServer server, StandInPlayer player, String[] a) {
        String usage = "click <raw slot> [<ClickType>] (NUMBER_KEY takes a hotbar key 0-8)";
        StandInInventoryView view = player.view();
        int raw = number(arg(a, 1, usage));
        if (raw < 0 || raw >= view.countSlots()) throw new Usage("raw slot out of range 0-" + (view.countSlots() - 1) + ": " + raw);
        ClickType click;
        try {
            click = a.length > 2 ? ClickType.valueOf(a[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        } catch (IllegalArgumentException e) {
            throw new Usage("unknown click type: " + a[2]);
        }
        int key = click == ClickType.NUMBER_KEY ? (a.length > 3 ? number(a[3]) : 0) : click == ClickType.SWAP_OFFHAND ? StandInPlayerInventory.OFF_HAND : -1;
        if (click == ClickType.NUMBER_KEY && (key < 0 || key > 8)) throw new Usage("hotbar key out of range 0-8: " + key);
        SlotType slotType = view.getSlotType(raw);
        ItemStack current = view.getItem(raw);
        ItemStack cursor = empty(player.getItemOnCursor()) ? null : player.getItemOnCursor();
        InventoryAction action = action(player, view, raw, click, key, current, cursor);
        // As on Paper, only a number key reports a hotbar button; the off-hand swap key reports none.
        InventoryClickEvent event = click == ClickType.NUMBER_KEY ? new InventoryClickEvent(view, slotType, raw, click, action, key)
                : new InventoryClickEvent(view, slotType, raw, click, action);
        call(server, event);
        server.print("[click] raw " + raw + " " + click + " " + action + (event.isCancelled() ? " (cancelled)" : ""));
        if (event.isCancelled() || player.view() != view) return;
        current = view.getItem(raw);
        cursor = empty(player.getItemOnCursor()) ? null : player.getItemOnCursor();
        perform(server, player, view, raw, action, key, current, cursor);
    }

    private static InventoryAction action(StandInPlayer player, StandInInventoryView view, int raw, ClickType click, int key, ItemStack current, ItemStack cursor) {
        boolean has = !empty(current), holding = !empty(cursor);
        boolean result = view.getSlotType(raw) == SlotType.RESULT;
        switch (click) {
            case LEFT, RIGHT -> {
                if (result) {
                    return has && (!holding || StandInInventory.similar(cursor, current) && cursor.getAmount() + current.getAmount() <= StandInInventory.maxStack(cursor))
                            ? InventoryAction.PICKUP_ALL : InventoryAction.NOTHING;
                }
                if (!holding) return has ? (click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF) : InventoryAction.NOTHING;
                if (!accepts(view, raw, cursor)) return InventoryAction.NOTHING;
                if (!has) return click == ClickType.LEFT ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
                if (!StandInInventory.similar(current, cursor)) return InventoryAction.SWAP_WITH_CURSOR;
                int space = StandInInventory.maxStack(current) - current.getAmount();
                if (space <= 0) return InventoryAction.NOTHING;
                if (click == ClickType.RIGHT) return InventoryAction.PLACE_ONE;
                return space >= cursor.getAmount() ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                return has ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
            }
            case NUMBER_KEY, SWAP_OFFHAND -> {
                ItemStack hot = player.getInventory().getItem(key);
                if (!has && empty(hot)) return InventoryAction.NOTHING;
                if (!empty(hot) && !accepts(view, raw, hot)) return InventoryAction.NOTHING;
                return InventoryAction.HOTBAR_SWAP;
            }
            case DROP -> {
                return has ? InventoryAction.DROP_ONE_SLOT : InventoryAction.NOTHING;
            }
            case CONTROL_DROP -> {
                return has ? InventoryAction.DROP_ALL_SLOT : InventoryAction.NOTHING;
            }
            case MIDDLE -> {
                return has && !holding && player.getGameMode() == GameMode.CREATIVE ? InventoryAction.CLONE_STACK : InventoryAction.NOTHING;
            }
            default -> {
                return InventoryAction.UNKNOWN;
            }
        }
    }

    private static ItemStack amount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    private static void perform(StandInServer server, StandInPlayer player, StandInInventoryView view, int raw, InventoryAction action,
            int key, ItemStack current, ItemStack cursor) {
        switch (action) {
            case PICKUP_ALL -> {
                player.setItemOnCursor(cursor == null ? current : amount(cursor, cursor.getAmount() + current.getAmount()));
                view.setItem(raw, null);
            }
            case PICKUP_HALF -> {
                int take = (current.getAmount() + 1) / 2;
                player.setItemOnCursor(amount(current, take));
                view.setItem(raw, current.getAmount() - take == 0 ? null : amount(current, current.getAmount() - take));
            }
            case PLACE_ALL -> {
                view.setItem(raw, current == null ? cursor : amount(current, current.getAmount() + cursor.getAmount()));
                player.setItemOnCursor(null);
            }
            case PLACE_SOME -> {
                int moved = StandInInventory.maxStack(current) - current.getAmount();
                view.setItem(raw, amount(current, StandInInventory.maxStack(current)));
                player.setItemOnCursor(amount(cursor, cursor.getAmount() - moved));
            }
            case PLACE_ONE -> {
                view.setItem(raw, current == null ? amount(cursor, 1) : amount(current, current.getAmount() + 1));
                player.setItemOnCursor(cursor.getAmount() == 1 ? null : amount(cursor, cursor.getAmount() - 1));
            }
            case SWAP_WITH_CURSOR -> {
                ItemStack was = current.clone();
                view.setItem(raw, cursor);
                player.setItemOnCursor(was);
            }
            case MOVE_TO_OTHER_INVENTORY -> shiftMove(player, view, raw, current);
            case HOTBAR_SWAP -> {
                ItemStack hot = player.getInventory().getItem(key);
                ItemStack was = current == null ? null : current.clone();
                view.setItem(raw, hot == null ? null : hot.clone());
                player.getInventory().setItem(key, was);
            }
            case DROP_ONE_SLOT, DROP_ALL_SLOT -> {
                int n = action == InventoryAction.DROP_ONE_SLOT ? 1 : current.getAmount();
                ItemStack dropped = amount(current, n);
                view.setItem(raw, current.getAmount() == n ? null : amount(current, current.getAmount() - n));
                drop(server, player, dropped);
            }
            case CLONE_STACK -> player.setItemOnCursor(amount(current, StandInInventory.maxStack(current)));
            default -> {
            }
        }
    }

    private static void drop(StandInServer server, StandInPlayer player, ItemStack dropped) {
        StandInItem entity = (StandInItem) player.getWorld().dropItemNaturally(player.getEyeLocation(), dropped);
        // Bukkit's event also carries the dropped item entity, which handlers can edit; this one
        // is built from the player alone, so a cancel can only remove the entity spawned above and
        // return the stack to the inventory.
        PlayerDropItemEvent event = new PlayerDropItemEvent(player);
        call(server, event);
        if (event.isCancelled()) {
            entity.remove();
            player.give(dropped);
            server.print("[drop] cancelled: " + item(dropped) + " back in the inventory");
        } else {
            server.print("[drop] " + entity);
        }
    }

    private static void shiftMove(StandInPlayer player, StandInInventoryView view, int raw, ItemStack current) {
        StandInPlayerInventory inventory = player.getInventory();
        Inventory from = view.getInventory(raw);
        int slot = view.convertSlot(raw);
        List<int[]> targets = new ArrayList<>();
        Inventory to;
        boolean own = view.getType() == InventoryType.CRAFTING;
        if (from == inventory && own) {
            to = inventory;
            int armor = StandInPlayerInventory.armorSlotFor(current);
            if (armor >= 0 && slot != armor && inventory.getItem(armor) == null) {
                targets.add(new int[] {armor});
            } else if (slot >= 9 && slot < 36) {
                targets.add(range(0, 9));
            } else if (slot < 9) {
                targets.add(range(9, 36));
            } else {
                targets.add(range(9, 36));
                targets.add(range(0, 9));
            }
        } else if (from == inventory) {
            to = view.getTopInventory();
            List<Integer> open = new ArrayList<>();
            for (int i = 0; i < to.getSize(); i++) {
                if (accepts(view, i, current)) open.add(i);
            }
            targets.add(open.stream().mapToInt(Integer::intValue).toArray());
        } else {
            to = inventory;
            int[] hotbar = new int[9], storage = new int[27];
            for (int i = 0; i < 9; i++) hotbar[i] = 8 - i;
            for (int i = 0; i < 27; i++) storage[i] = 35 - i;
            targets.add(hotbar);
            targets.add(storage);
        }
        int left = current.getAmount();
        int max = StandInInventory.maxStack(current);
        for (boolean merge : new boolean[] {true, false}) {
            for (int[] group : targets) {
                for (int target : group) {
                    if (left == 0) break;
                    ItemStack there = to.getItem(target);
                    if (merge && there != null && StandInInventory.similar(there, current) && there.getAmount() < max) {
                        int moved = Math.min(left, max - there.getAmount());
                        to.setItem(target, amount(there, there.getAmount() + moved));
                        left -= moved;
                    } else if (!merge && there == null) {
                        int moved = Math.min(left, max);
                        to.setItem(target, amount(current, moved));
                        left -= moved;
                    }
                }
            }
        }
        from.setItem(slot, left == 0 ? null : amount(current, left));
    }

    private static int[] range(int from, int to) {
        int[] r = new int[to - from];
        for (int i = 0; i < r.length; i++) r[i] = from + i;
        return r;
    }

    private static void drag(StandInServer server, StandInPlayer player, String[] a) {
        StandInInventoryView view = player.view();
        ItemStack cursor = player.getItemOnCursor();
        if (empty(cursor)) throw new Usage("nothing on the cursor to drag");
        arg(a, 1, "drag <raw slots...>");
        List<Integer> slots = new ArrayList<>();
        for (int i = 1; i < a.length; i++) {
            int raw = number(a[i]);
            if (raw < 0 || raw >= view.countSlots()) throw new Usage("raw slot out of range 0-" + (view.countSlots() - 1) + ": " + raw);
            ItemStack there = view.getItem(raw);
            if (!slots.contains(raw) && accepts(view, raw, cursor) && (there == null || StandInInventory.similar(there, cursor))) slots.add(raw);
        }
        if (slots.isEmpty()) throw new Usage("none of those slots can take " + item(cursor));
        if (slots.size() > cursor.getAmount()) slots = slots.subList(0, cursor.getAmount());
        int each = cursor.getAmount() / slots.size();
        int left = cursor.getAmount();
        Map<Integer, ItemStack> added = new LinkedHashMap<>();
        for (int raw : slots) {
            ItemStack there = view.getItem(raw);
            int had = there == null ? 0 : there.getAmount();
            int put = Math.min(each, StandInInventory.maxStack(cursor) - had);
            if (put <= 0) continue;
            added.put(raw, amount(cursor, had + put));
            left -= put;
        }
        ItemStack oldCursor = cursor.clone();
        InventoryDragEvent event = new InventoryDragEvent(view, left == 0 ? null : amount(cursor, left), oldCursor, false, added);
        call(server, event);
        server.print("[drag] " + oldCursor.getType() + " over raw slots " + added.keySet() + (event.isCancelled() ? " (cancelled)" : ""));
        if (event.isCancelled() || player.view() != view) return;
        for (Map.Entry<Integer, ItemStack> e : added.entrySet()) view.setItem(e.getKey(), e.getValue());
        player.setItemOnCursor(event.getCursor());
    }

    private static void chat(StandInServer server, StandInPlayer player, String text) {
        if (text.isEmpty()) throw new Usage("usage: chat <text>");
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text);
        Thread thread = new Thread(() -> call(server, event), "Async Chat Thread - " + player.getName());
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.print("[chat] " + (event.isCancelled() ? "(cancelled) " : "")
                + ChatColor.stripColor("<" + player.getName() + "> " + text));
    }

    private static void craft(StandInServer server, StandInPlayer player, String[] a) {
        if (a.length != 10) throw new Usage("usage: craft <nine materials or AIR, row by row>");
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            Material m = material(a[i + 1]);
            matrix[i] = m.isAir() ? null : new ItemStack(m);
        }
        StandInCraftingInventory grid = (StandInCraftingInventory) StandInInventory.create(player, InventoryType.WORKBENCH, "Crafting");
        grid.setMatrix(matrix);
        Recipe recipe = StandInRecipes.match(server.recipes().iterator(), grid.getMatrix());
        grid.setRecipe(recipe);
        grid.setResult(recipe == null ? null : recipe.getResult());
        call(server, new PrepareItemCraftEvent(grid, new StandInInventoryView(grid, player, "Crafting"), false));
        server.print("[craft] " + (recipe instanceof Keyed k ? k.getKey().toString() : "no recipe") + " -> " + item(grid.getResult()));
    }

    private static void spawn(StandInServer server, StandInPlayer player, String[] a) {
        String usage = "spawn <EntityType> [distance]";
        EntityType type;
        try {
            type = EntityType.valueOf(arg(a, 1, usage).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Usage("unknown entity type: " + a[1]);
        }
        if (type == EntityType.PLAYER) throw new Usage("players join with 'player <name>'");
        double distance = a.length > 2 ? number(a[2]) : 3;
        Location at = player.getLocation().add(facing(player).multiply(distance));
        at.setYaw(at.getYaw() + 180);
        server.print("[spawn] " + player.getWorld().spawn(at, type));
    }

    private static void mobs(StandInServer server, StandInPlayer player) {
        List<Entity> near = new ArrayList<>(player.getNearbyEntities(64, 64, 64));
        near.sort((x, y) -> Double.compare(x.getLocation().distanceSquared(player.getLocation()), y.getLocation().distanceSquared(player.getLocation())));
        if (near.isEmpty()) server.print("[mobs] none");
        for (Entity e : near) {
            server.print("[mobs] " + e + String.format(" distance %.1f", e.getLocation().distance(player.getLocation())));
        }
    }

    private static StandInEntity entity(StandInPlayer player, String id) {
        StandInEntity e = player.getWorld().entityById(number(id.startsWith("#") ? id.substring(1) : id));
        if (e == null || !e.isValid()) throw new Usage("no entity #" + id + " ('mobs' lists them)");
        return e;
    }

    /**
     * Adds a fixed bonus per held item type to the attack damage attribute, such as 1 + 5 = 6 for
     * an iron sword at the default base of 1; vanilla also scales by attack cooldown and adds
     * critical hits and enchantments, which play no part here.
     */
    private static double meleeDamage(StandInPlayer player) {
        double base = player.getAttribute(org.bukkit.attribute.Attribute.GENERIC_ATTACK_DAMAGE).getValue();
        return base + switch (player.getInventory().getItemInMainHand().getType()) {
            case IRON_SWORD -> 5;
            case DIAMOND_SWORD -> 6;
            case NETHERITE_SWORD -> 7;
            case IRON_AXE, DIAMOND_AXE, TRIDENT -> 8;
            case NETHERITE_AXE -> 9;
            case IRON_PICKAXE -> 3;
            case DIAMOND_PICKAXE -> 4;
            case IRON_SHOVEL -> 3.5;
            case DIAMOND_SHOVEL -> 4.5;
            default -> 0;
        };
    }

    private static void attack(StandInServer server, StandInPlayer player, String[] a) {
        StandInEntity target = entity(player, arg(a, 1, "attack <id>"));
        if (!(target instanceof StandInLivingEntity living)) throw new Usage("#" + target.getEntityId() + " is not alive");
        double damage = meleeDamage(player);
        boolean applied = living.hurt(damage, player);
        server.print("[attack] " + target + String.format(": damage %.1f", damage) + (applied ? "" : " (not applied)"));
    }

    private static void hurt(StandInServer server, StandInPlayer player, String[] a) {
        String usage = "hurt <amount> [<id>]";
        double amount;
        try {
            amount = Double.parseDouble(arg(a, 1, usage));
        } catch (NumberFormatException e) {
            throw new Usage("not a number: " + a[1]);
        }
        Entity source = a.length > 2 ? entity(player, a[2]) : null;
        boolean applied = player.hurt(amount, source);
        server.print("[hurt] " + player.getName() + String.format(": damage %.1f", amount)
                + (source != null ? " by " + source : "") + (applied ? "" : " (not applied)")
                + String.format(", health %.1f", player.getHealth()));
    }

    private static void shoot(StandInServer server, StandInPlayer player, String[] a) {
        int ms = number(arg(a, 1, "shoot <ms>"));
        StandInPlayerInventory inventory = player.getInventory();
        ItemStack bow = inventory.getItemInMainHand();
        if (bow.getType() != Material.BOW && bow.getType() != Material.CROSSBOW) throw new Usage("hold a BOW or CROSSBOW in the main hand");
        boolean creative = player.getGameMode() == GameMode.CREATIVE;
        int arrowSlot = -1;
        for (int slot : new int[] {StandInPlayerInventory.OFF_HAND, 0, 1, 2, 3, 4, 5, 6, 7, 8}) {
            if (arrowSlot < 0 && isArrow(inventory.getItem(slot))) arrowSlot = slot;
        }
        for (int slot = 9; slot < 36 && arrowSlot < 0; slot++) {
            if (isArrow(inventory.getItem(slot))) arrowSlot = slot;
        }
        PlayerInteractEvent interact = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, bow, null, EquipmentSlot.HAND);
        call(server, interact);
        server.print("[interact] RIGHT_CLICK_AIR HAND with " + item(bow) + ": cancelled " + interact.isCancelled()
                + ", item " + interact.useItemInHand());
        if (interact.useItemInHand() == Event.Result.DENY) return;
        if (arrowSlot < 0 && !creative) throw new Usage("no arrows: the bow is not drawn");
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        float force;
        // Holding and releasing is done in one step, while a vanilla crossbow loads on one use and
        // fires on the next; with a force of 1 the arrow leaves at speed 3, while vanilla crossbow
        // arrows leave at 3.15.
        if (bow.getType() == Material.CROSSBOW) {
            if (ms < 1250) throw new Usage("the crossbow was released before it was charged (1250 ms)");
            force = 1;
        } else {
            float f = (ms / 50) / 20f;
            force = Math.min(1, (f * f + f * 2) / 3);
            if (force < 0.1) throw new Usage("released too early: no arrow");
        }
        Location eye = player.getEyeLocation();
        StandInProjectile arrow = new StandInProjectile(player.getWorld(), eye, EntityType.ARROW);
        arrow.setShooter(player);
        arrow.setVelocity(eye.getDirection().multiply(force * 3));
        EntityShootBowEvent shot = new EntityShootBowEvent(player, bow);
        call(server, shot);
        if (shot.isCancelled()) {
            server.print(String.format("[shoot] force %.2f: cancelled", force));
            return;
        }
        ProjectileLaunchEvent launch = new ProjectileLaunchEvent(arrow);
        call(server, launch);
        if (launch.isCancelled()) {
            server.print(String.format("[shoot] force %.2f: launch cancelled", force));
            return;
        }
        player.getWorld().add(arrow);
        // Only creative mode keeps the arrow; vanilla also keeps it for a bow with Infinity, which
        // this check does not look at.
        if (!creative && arrowSlot >= 0) {
            ItemStack left = inventory.getItem(arrowSlot);
            inventory.setItem(arrowSlot, left.getAmount() == 1 ? null : amount(left, left.getAmount() - 1));
        }
        server.print(String.format("[shoot] force %.2f: ", force) + arrow);
    }

    private static boolean isArrow(ItemStack item) {
        return item != null && (item.getType() == Material.ARROW || item.getType() == Material.SPECTRAL_ARROW);
    }

    private static void status(StandInServer server, StandInPlayer player) {
        String n = "[status] ";
        StandInPlayerInventory inventory = player.getInventory();
        server.print(n + player.getName() + String.format(" health %.1f/%.1f food %d saturation %.1f", player.getHealth(),
                player.maxHealth(), player.getFoodLevel(), player.getSaturation()) + " gamemode " + player.getGameMode()
                + " op " + player.isOp() + " sneaking " + player.isSneaking() + " flying " + player.isFlying());
        List<String> effects = new ArrayList<>();
        for (PotionEffect effect : player.getActivePotionEffects()) effects.add(effect.toString());
        server.print(n + "effects " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        Location l = player.getLocation();
        server.print(n + "location " + l + String.format(" yaw %.1f pitch %.1f", l.getYaw(), l.getPitch()) + " velocity "
                + player.getVelocity() + " on ground " + player.isOnGround());
        server.print(n + "armor helmet " + item(inventory.getHelmet()) + "; chestplate " + item(inventory.getChestplate())
                + "; leggings " + item(inventory.getLeggings()) + "; boots " + item(inventory.getBoots()));
        server.print(n + "main hand (slot " + inventory.getHeldItemSlot() + ") " + item(inventory.getItemInMainHand())
                + "; off hand " + item(inventory.getItemInOffHand()));
        List<String> attributes = new ArrayList<>();
        for (StandInAttribute attribute : player.attributes()) attributes.add(attribute.toString());
        server.print(n + "attributes " + String.join(", ", attributes));
        StandInInventoryView view = player.view();
        server.print(n + "open " + ChatColor.stripColor(view.toString()) + "; cursor " + item(player.getItemOnCursor()));
        for (int raw = 0; raw < view.countSlots(); raw++) {
            ItemStack stack = view.getItem(raw);
            if (stack != null) server.print(n + "raw slot " + raw + ": " + item(stack));
        }
    }
}

// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandInPersistentDataContainer data = new StandInPersistentDataContainer();
    private int damage;

    public static ItemMeta create(Material type) {
        if (type == null || type.isAir()) return null;
        return isArmor(type) ? new Armor() : new StandInItemMeta();
    }

    public static boolean isArmor(Material type) {
        String n = type.name();
        return n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS");
    }

    public static ItemMeta convert(ItemMeta meta, Material type) {
        ItemMeta fresh = create(type);
        if (fresh == null || fresh.getClass() == meta.getClass()) return fresh == null ? null : meta;
        StandInItemMeta from = (StandInItemMeta) meta, to = (StandInItemMeta) fresh;
        to.displayName = from.displayName;
        to.lore = from.lore == null ? null : new ArrayList<>(from.lore);
        to.flags = EnumSet.copyOf(from.flags);
        to.data = from.data.copy();
        to.damage = from.damage;
        return to;
    }

    public static boolean isEmpty(ItemMeta meta) {
        StandInItemMeta m = (StandInItemMeta) meta;
        return m.displayName == null && m.lore == null && m.flags.isEmpty() && m.data.isEmpty() && m.damage == 0
                && !(m instanceof Armor a && a.trim != null);
    }

    /**
     * Damage is stored on every meta and is read and set only through these static helpers. Bukkit
     * instead exposes it through the Damageable meta interface, which this class does not
     * implement.
     */
    public static int damageOf(ItemMeta meta) {
        return ((StandInItemMeta) meta).damage;
    }

    public static void setDamage(ItemMeta meta, int damage) {
        ((StandInItemMeta) meta).damage = damage;
    }

    static void setTrim(ArmorMeta meta, ArmorTrim trim) {
        ((Armor) meta).trim = trim;
    }

    public static String describe(ItemStack item) {
        if (item == null || item.getType().isAir()) return "empty";
        StringBuilder b = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && !isEmpty(meta)) b.append(' ').append(meta);
        return b.toString();
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta m = (StandInItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.flags = EnumSet.copyOf(flags);
            m.data = data.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && m.getClass() == getClass() && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && m.flags.equals(flags) && m.data.equals(data) && m.damage == damage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags, data, damage);
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        if (displayName != null) parts.add("name='" + displayName + "'");
        if (lore != null) parts.add("lore=" + lore);
        if (!flags.isEmpty()) parts.add("flags=" + flags);
        if (!data.isEmpty()) parts.add("data=" + data);
        if (damage != 0) parts.add("damage=" + damage);
        return "{" + String.join(", ", parts) + "}";
    }

    static final class Armor extends StandInItemMeta implements ArmorMeta {
        private ArmorTrim trim;

        @Override
        public ArmorTrim getTrim() {
            return trim;
        }

        @Override
        public Armor clone() {
            return (Armor) super.clone();
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(((Armor) o).trim, trim);
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 31 + Objects.hashCode(trim);
        }

        @Override
        public String toString() {
            String s = super.toString();
            return trim == null ? s : "{trim=" + trim + (s.length() > 2 ? ", " + s.substring(1) : "}");
        }
    }
}

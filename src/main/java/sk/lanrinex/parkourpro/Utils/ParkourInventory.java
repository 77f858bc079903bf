/*
 * Builds the parkour hotbar for a player: set takes the three display names from the messages file
 * and the three item names from the config, turns each pair into a glowing named item through
 * createItem, then replaces the player's inventory with them. createItem uses a given fallback
 * material when the configured name matches none, and applyGlow gives the glint without a visible
 * enchantment line.
 */
package sk.lanrinex.parkourpro.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.ParkourPro;

public class ParkourInventory {

    private static ParkourPro plugin = ParkourPro.getPlugin();

    // Parkour inventory
    public static void set(ParkourPlayer pp) {
        // A name missing from the messages file takes the default given here, and & colour codes
        // are translated either way.
        String resetItemName = MessageUtils.getFormattedMessage("inventory.resetItem", "&bReset parkour");
        String checkpointItemName = MessageUtils.getFormattedMessage("inventory.checkpointItem", "&bReturn to last checkpoint");
        String leaveItemName = MessageUtils.getFormattedMessage("inventory.leaveItem", "&cLeave parkour");

        // Retrieve items
        String chpItem = plugin.getConfig().get("parkourInventory.checkpointItem").toString();
        // The fallbacks are pressure plates for checkpoint and reset and a wooden door for leave.
        ItemStack checkpoint = createItem(chpItem, checkpointItemName, Material.IRON_PLATE);

        String resetItem = plugin.getConfig().get("parkourInventory.resetItem").toString();
        ItemStack reset = createItem(resetItem, resetItemName, Material.GOLD_PLATE);

        String leaveItem = plugin.getConfig().get("parkourInventory.leaveItem").toString();
        ItemStack leave = createItem(leaveItem, leaveItemName, Material.WOOD_DOOR);

        // The inventory is cleared first, so whatever the player carried is gone. The items then
        // go to hotbar slots 3, 4 and 5, and selecting slot 3 puts the checkpoint item in hand.
        PlayerInventory inv = pp.getPlayer().getInventory();

        // Set items
        inv.clear();
        inv.setItem(3, checkpoint);
        inv.setItem(4, reset);
        inv.setItem(5, leave);
        inv.setHeldItemSlot(3);
    }

    // Create item given the properties
    public static ItemStack createItem(String material, String name, Material fallBack) {
        ItemStack item;

        try {
            // An unknown name makes matchMaterial return null, and the catch relies on the
            // ItemStack constructor throwing NullPointerException for it.
            item = new ItemStack(Material.matchMaterial(material));
        } catch (NullPointerException e) {
            Bukkit.getLogger().severe("[ParkourPro] The item name '" + material + "' is invalid. Using fallback item.");
            item = new ItemStack(fallBack);
        }

        ItemMeta itemMeta = item.getItemMeta();

        // Changes to the meta only reach the item through setItemMeta below.
        applyGlow(itemMeta);
        itemMeta.setDisplayName(name);

        item.setItemMeta(itemMeta);
        return item;
    }

    // Make item glow
    public static void applyGlow(ItemMeta itemMeta) {
        // Unbreaking 1 is added with the level limit ignored, and HIDE_ENCHANTS drops its tooltip
        // line, so only the glint shows.
        itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        itemMeta.addEnchant(Enchantment.DURABILITY, 1, true);
    }
}

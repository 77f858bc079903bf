/*
 * Checks that the three item names under parkourInventory in the config each match a Material, and
 * reports any that does not as a red banner on the server console; nothing is changed and loading
 * goes on.
 */
package sk.lanrinex.parkourpro.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;

import sk.lanrinex.parkourpro.ParkourPro;

public class ConfigChecker {
    private static ParkourPro plugin = ParkourPro.getPlugin();

    public static void check(){

        String item = plugin.getConfig().get("parkourInventory.checkpointItem").toString();
        // matchMaterial gives null for a name it cannot resolve, which is the only case reported;
        // the inventory code later swaps such a name for a fallback item.
        if (Material.matchMaterial(item) == null) {
            sendError("WRONG VALUE IN parkourInventory.checkpointItem CONFIG");
        }

        item = plugin.getConfig().get("parkourInventory.resetItem").toString();
        if (Material.matchMaterial(item) == null) {
            sendError("WRONG VALUE IN parkourInventory.resetItem CONFIG");
        }

        item = plugin.getConfig().get("parkourInventory.leaveItem").toString();
        if (Material.matchMaterial(item) == null) {
            sendError("WRONG VALUE IN parkourInventory.leaveItem CONFIG");
        }
    }

    public static void sendError(String text) {
        // Two red star lines frame the text so it stands out in the console log.
        plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "***********************************************");
        plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + text);
        plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "***********************************************");
    }
}

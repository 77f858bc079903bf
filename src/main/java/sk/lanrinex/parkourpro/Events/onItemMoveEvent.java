/*
 * Cancels inventory clicks by players in a parkour run, so the run's inventory cannot be
 * rearranged or emptied.
 */
package sk.lanrinex.parkourpro.Events;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.ParkourPro;

public class onItemMoveEvent implements Listener {

    private ParkourPro plugin = ParkourPro.getPlugin();
    @EventHandler
    public void onItemMove(InventoryClickEvent e) {
        // getWhoClicked returns a HumanEntity, and the cast treats it as a Player for the lookup.
        Player p = (Player) e.getWhoClicked();
        ParkourPlayer pp = plugin.getParkourPlayer(p);
        if(pp != null && pp.isInGame()){
            e.setCancelled(true);
        }
    }
}

/*
 * Cancels item drops by players who are in a parkour run. Players outside a run, or with no
 * ParkourPlayer, drop items normally.
 */
package sk.lanrinex.parkourpro.Events;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.ParkourPro;

public class onItemDropEvent implements Listener {

    private ParkourPro plugin = ParkourPro.getPlugin();

    @EventHandler
    public void onItemDrop(PlayerDropItemEvent e) {
        Player p = e.getPlayer();
        ParkourPlayer pp = plugin.getParkourPlayer(p);
        if(pp != null && pp.isInGame()){
            // Cancelling keeps the item in the inventory that was set up for the run.
            e.setCancelled(true);
        }
    }
}

/*
 * When a player quits, puts back the inventory saved when their run started, if there is one, and
 * then removes the player from the plugin.
 */
package sk.lanrinex.parkourpro.Events;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.ParkourPro;

public class onLeaveEvent implements Listener {

    private ParkourPro plugin = ParkourPro.getPlugin();

    @EventHandler
    public void onLeave(PlayerQuitEvent e){
        Player p = e.getPlayer();
        ParkourPlayer pp = plugin.getParkourPlayer(p);
        // The ParkourPlayer is fetched before removePlayer, so the saved inventory is still
        // reachable. The run fields themselves are not cleared here.
        if(pp != null) pp.resetInv();
        plugin.removePlayer(p);

    }
}

/*
 * Passes each joining player to the plugin's addPlayer. The other listeners look players up with
 * getParkourPlayer and skip anyone it returns null for.
 */
package sk.lanrinex.parkourpro.Events;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import sk.lanrinex.parkourpro.ParkourPro;

public class onJoinEvent implements Listener {

    private ParkourPro plugin = ParkourPro.getPlugin();


    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        Player p = e.getPlayer();
        plugin.addPlayer(p);
    }
}

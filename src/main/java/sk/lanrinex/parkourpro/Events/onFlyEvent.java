/*
 * Ends the parkour run of any player in a run who toggles flight, whether turning it on or off,
 * and tells them why.
 */
package sk.lanrinex.parkourpro.Events;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleFlightEvent;

import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.ParkourPro;

public class onFlyEvent implements Listener {

    private ParkourPro plugin = ParkourPro.getPlugin();
    @EventHandler
    public void onFly(PlayerToggleFlightEvent e) {
        Player p = e.getPlayer();
        ParkourPlayer pp = plugin.getParkourPlayer(p);
        if (pp != null && pp.isInGame()) {
            // The flight toggle itself is not cancelled. Only the run ends, and endArena restores
            // the inventory saved at the start.
            pp.endArena();
            pp.getPlayer().sendMessage(ChatColor.RED + "Parkour cancelled, you used fly!");
        }
    }
}

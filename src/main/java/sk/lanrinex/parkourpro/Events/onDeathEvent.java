/*
 * Ends a player's parkour run when they die, and teleports them to the arena spawn first.
 */
package sk.lanrinex.parkourpro.Events;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.ParkourPro;

public class onDeathEvent implements Listener {

    private ParkourPro plugin = ParkourPro.getPlugin();

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        ParkourPlayer pp = plugin.getParkourPlayer(p);
        if(pp == null) return;
        if(pp.isInGame()){
            // The spawn is read before endArena clears the arena, which would make getArena return
            // null.
            p.teleport(pp.getArena().getSpawn());
            pp.endArena();
        }
    }
}

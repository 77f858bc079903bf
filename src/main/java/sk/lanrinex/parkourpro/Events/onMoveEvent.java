/*
 * Drives runs from the player's position, acting only when the block the player stands in changes.
 * A gold plate at an arena's start begins or restarts a run, and one at the finish ends it. An
 * iron plate matching one of the current arena's checkpoints advances the run. The last block
 * location stored on the ParkourPlayer makes each plate fire once per entry rather than on every
 * small movement.
 */
package sk.lanrinex.parkourpro.Events;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import sk.lanrinex.parkourpro.Game.Arena;
import sk.lanrinex.parkourpro.Game.Checkpoint;
import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.ParkourPro;
import sk.lanrinex.parkourpro.Utils.LocUtils;
import sk.lanrinex.parkourpro.Utils.MessageUtils;

public class onMoveEvent implements Listener{

    private ParkourPro plugin = ParkourPro.getPlugin();

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        ParkourPlayer pp = plugin.getParkourPlayer(p);
        // This is the block at the player's feet, which is where a pressure plate sits.
        Block playerBlock = p.getLocation().getBlock();

        // For example, moving from x 10.2 to 10.8 stays in block 10 and returns here.
        if(pp == null || LocUtils.equals(playerBlock.getLocation(), pp.getLastLocation())) return;

        // The location is stored before the plate checks, so standing still on a plate does not
        // trigger it again.
        pp.setLastLocation(playerBlock.getLocation());
        if (playerBlock.getType().equals(Material.GOLD_PLATE)) {
            if (pp.isInGame()) {
                Arena a = pp.getArena();
                if(LocUtils.equals(a.getStart().getLocation(), playerBlock.getLocation())){
                    // Stepping back onto the start plate during a run restarts the timer without
                    // teleporting.
                    pp.restartArena();
                } else if(LocUtils.equals(a.getFinish().getLocation(), playerBlock.getLocation())){
                    // finishArena refuses to finish, and the run continues, if a checkpoint was
                    // skipped.
                    pp.finishArena();
                }

            } else {
                // Outside a run, any arena's start plate begins that arena. An arena's finish
                // plate only sends a message.
                Arena a = plugin.getArenaByStart(playerBlock.getLocation());
                if (a != null) {
                    pp.startArena(a);
                } else {
                    a = plugin.getArenaByFinish(playerBlock.getLocation());
                    if (a != null) {
                        pp.getPlayer().sendMessage(MessageUtils.getFormattedMessage("game.finishLineWithoutStarting"));
                    }
                }
            }
        } else if (playerBlock.getType().equals(Material.IRON_PLATE)) {
            if (pp.isInGame()) {
                Arena a = pp.getArena();
                if (a != null) {
                    // The loop does not stop at the first match. Each matching checkpoint goes to
                    // setCheckpoint, which accepts only the next one in order.
                    for (Checkpoint chp : a.getCheckpoints()) {
                        if (LocUtils.equals(chp.getLocation(), playerBlock.getLocation())) {
                            pp.setCheckpoint(chp);
                        }
                    }
                }
            }
        }
    }
}

/*
 * Handles right-clicks by players who are in a parkour run. The click is cancelled, and the held
 * item's display name, compared case-insensitively with configured messages, picks one of three
 * actions: go back to the last checkpoint, restart at the start plate, or leave to the arena
 * spawn.
 */
package sk.lanrinex.parkourpro.Events;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.meta.ItemMeta;

import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.ParkourPro;
import sk.lanrinex.parkourpro.Utils.BlockUtils;
import sk.lanrinex.parkourpro.Utils.MessageUtils;

public class onClickEvent implements Listener {

    private ParkourPro plugin = ParkourPro.getPlugin();

    @EventHandler
    public void onClick(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        ParkourPlayer pp = plugin.getParkourPlayer(p);
        // Players with no ParkourPlayer, or not in a run, are left alone and their clicks work
        // normally.
        if (pp == null || !pp.isInGame()) return;
        if(e.getAction().equals(Action.RIGHT_CLICK_AIR) || e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            // Both air and block right-clicks are cancelled, so held items are never used during a
            // run.
            e.setCancelled(true);
            if (e.getClickedBlock() != null) {
                // resync the block state two blocks above the clicked block
                e.getClickedBlock().getLocation().add(0, 2, 0).getBlock().getState().update();
            }
            ItemMeta item = p.getItemInHand().getItemMeta();
            // Items without meta or a display name get only the cancel and trigger no action.
            if (item == null || item.getDisplayName() == null) return;
            if (item.getDisplayName().equalsIgnoreCase(MessageUtils.getFormattedMessage("inventory.checkpointItem"))) {
                pp.returnToCheckpoint();
            } else if(item.getDisplayName().equalsIgnoreCase(MessageUtils.getFormattedMessage("inventory.resetItem"))){
                pp.restartArena();
                // restartArena only resets timers and the checkpoint, so the teleport to the
                // centred start plate happens here.
                p.teleport(BlockUtils.center(pp.getArena().getStart().getLocation()));
            } else if(item.getDisplayName().equalsIgnoreCase(MessageUtils.getFormattedMessage("inventory.leaveItem"))){
                // The teleport must come before endArena, because endArena sets the arena to null
                // and getArena would then return null.
                p.teleport(BlockUtils.center(pp.getArena().getSpawn()));
                pp.endArena();
                p.sendMessage(ChatColor.RED + "You have left parkour.");
            }
        }
    }
}

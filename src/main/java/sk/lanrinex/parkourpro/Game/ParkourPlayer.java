/*
 * Tracks one player's parkour run: the arena, the start time, the last checkpoint reached and
 * when, the last block location seen by the move listener, and the inventory saved when the run
 * began. startArena opens a run. setCheckpoint accepts only the checkpoint whose order is one
 * above the last. finishArena needs the last checkpoint to be directly below the finish's order
 * before it records the time. endArena clears every run field and restores the inventory. Times
 * are millisecond differences shown as mm:ss.SSS, and best times are kept under times.<name> in
 * the top config.
 */
package sk.lanrinex.parkourpro.Game;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import sk.lanrinex.parkourpro.ParkourPro;
import sk.lanrinex.parkourpro.Utils.BlockUtils;
import sk.lanrinex.parkourpro.Utils.MessageUtils;
import sk.lanrinex.parkourpro.Utils.ParkourInventory;

public class ParkourPlayer {

    private ParkourPro plugin = ParkourPro.getPlugin();
    private Player player;
    private boolean isInGame = false;
    private Arena arena = null;
    private Long startTime = null;
    private Long lastCheckpointTime = null;
    private Checkpoint lastCheckpoint = null;
    private Location lastLocation;
    private ItemStack[] playerInv = null;
    /**
     * Durations are formatted through a Date, so 83456 ms shows as 01:23.456.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SSS");


    public ParkourPlayer(Player player) {
        this.player = player;
        lastLocation = player.getLocation();
        // durations are formatted as dates, so the zone offset must not shift them
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void startArena(Arena arena) {
        // A run cannot start while flying, in line with the fly listener ending runs on any flight
        // toggle.
        if(player.isFlying()){
            player.sendMessage(ChatColor.RED+"You can not start a parkour while flying!");
            return;
        }
        // The contents are taken before ParkourInventory.set changes the inventory. resetInv puts
        // them back.
        playerInv = player.getInventory().getContents();
        ParkourInventory.set(this);
        this.arena = arena;
        // The run starts with the start plate as the last checkpoint, so the first checkpoint
        // accepted is the one whose order is one above the start's.
        lastCheckpoint = arena.getStart();
        lastCheckpointTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        isInGame = true;
        // Setting this to the start block means the move listener does not treat the start plate
        // as a newly entered block.
        lastLocation = arena.getStart().getLocation();
        player.sendMessage(MessageUtils.getFormattedMessage("game.start"));
        player.sendMessage(MessageUtils.getFormattedMessage("game.startSecondLine"));
    }

    public void returnToCheckpoint(){
        // Only the split timer resets here. startTime is kept, so the total time keeps running.
        lastCheckpointTime = System.currentTimeMillis();
        lastLocation = lastCheckpoint.getLocation();
        player.teleport(BlockUtils.center(lastCheckpoint.getLocation()));
    }

    public void finishArena() {
        // For example, with a finish of order 4, the last checkpoint must have order 3. Otherwise
        // a message is sent and the run continues.
        if (lastCheckpoint.getOrder() != arena.getFinish().getOrder() - 1) {
            player.sendMessage(MessageUtils.getFormattedMessage("errors.checkpointSkip"));
            return;
        }
        Long totalTime = System.currentTimeMillis() - startTime;
        // The time is stored before endArena, which then clears the run and restores the
        // inventory.
        setTop(totalTime);
        endArena();
        Date time = new Date(totalTime);
        player.sendMessage(MessageUtils.getFormattedMessage("game.finish").replace("%TIME%", sdf.format(time)));
    }

    public void endArena() {
        arena = null;
        lastCheckpoint = null;
        lastCheckpointTime = null;
        startTime = null;
        isInGame = false;
        resetInv();
    }

    public void setCheckpoint(Checkpoint chp) {
        // If the last order is 2, order 3 is accepted and the message shows 2. Order 5 sends the
        // skip message. Order 2 or lower is ignored without a message.
        if (lastCheckpoint.getOrder() == chp.getOrder() - 1) {
            Long currentTime = System.currentTimeMillis();
            lastCheckpoint = chp;
            // The split is the time since the last accepted checkpoint, restart or return.
            Date partialTime = new Date(currentTime - lastCheckpointTime);
            player.sendMessage(MessageUtils.getFormattedMessage("game.checkpoint").replace("%CHECKPOINT%", (chp.getOrder() - 1) + "").replace("%TIME%", sdf.format(partialTime)));
            lastCheckpointTime = currentTime;
        } else if (lastCheckpoint.getOrder() < chp.getOrder() - 1) {
            player.sendMessage(MessageUtils.getFormattedMessage("errors.checkpointSkip"));
        }
    }

    public void restartArena(){
        startTime = System.currentTimeMillis();
        // No teleport happens here. Callers that need one do it themselves.
        lastLocation = arena.getStart().getLocation();
        lastCheckpointTime = System.currentTimeMillis();
        lastCheckpoint = arena.getStart();
        player.sendMessage(MessageUtils.getFormattedMessage("game.reset"));
    }

    public void resetInv(){
        if(playerInv != null) {
            player.getInventory().setContents(playerInv);
            // Restored once, so a later cancel or quit outside a run keeps the current items.
            playerInv = null;
        }
        // The held slot goes to 0 on every call, even when there is no saved inventory to restore.
        player.getInventory().setHeldItemSlot(0);
    }

    public void setTop(Long milis){
        // The stored value is read with toString and Long.valueOf, so it works whether it was
        // saved as a number or as text.
        Object top = plugin.getTopConfig().get("times."+player.getName());
        if(top != null) {
            // Only a strictly faster time replaces the record and sends a message. An equal or
            // slower time changes nothing.
            if (milis < Long.valueOf(top.toString())) {
                Date newTop = new Date(milis);
                Date oldTop = new Date(Long.valueOf(top.toString()));
                player.sendMessage(MessageUtils.getFormattedMessage("game.top").replace("%TOP%", sdf.format(oldTop)).replace("%NEW_TOP%", sdf.format(newTop)));
                plugin.getTopConfig().set("times." + player.getName(), milis);
            }
        }else{
            // A first finish is stored without a record message.
            plugin.getTopConfig().set("times." + player.getName(), milis);
        }
        try {
            // The file is saved after every finish, even when the record is unchanged. If saving
            // fails, a warning is logged and the reload is skipped.
            plugin.getTopConfig().save(plugin.getTopFile());
            plugin.reload();
        } catch (IOException e) {
            plugin.getLogger().warning("Unable to save config");
        }
    }



    public void setInGame(boolean inGame) {
        isInGame = inGame;
    }

    public void setArena(Arena arena) {
        this.arena = arena;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setLastCheckpointTime(Long lastCheckpointTime) {
        this.lastCheckpointTime = lastCheckpointTime;
    }

    public void setLastCheckpoint(Checkpoint lastCheckpoint) {
        this.lastCheckpoint = lastCheckpoint;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isInGame() {
        return isInGame;
    }

    public Arena getArena() {
        return arena;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getLastCheckpointTime() {
        return lastCheckpointTime;
    }

    public Checkpoint getLastCheckpoint() {
        return lastCheckpoint;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}

/*
 * Holds one parkour course: its name, spawn, start and finish plates, an ordered list of
 * checkpoints, and the floating text holograms shown at each plate. Setting the start or finish,
 * or adding a checkpoint, spawns two holograms for that plate. Setting the start or finish again
 * despawns the previous pair first. save checks that spawn, start and finish are set, registers
 * the arena with the plugin, writes each location as a colon-separated string under arenas.<name>,
 * then saves and reloads. delete removes the holograms and the config section.
 */
package sk.lanrinex.parkourpro.Game;

import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;

import sk.lanrinex.parkourpro.ParkourPro;
import sk.lanrinex.parkourpro.Utils.Hologram;
import sk.lanrinex.parkourpro.Utils.MessageUtils;

public class Arena {

    private String name;
    private Location spawn;
    private Checkpoint start;
    private Checkpoint finish;
    /**
     * Insertion order gives both the number shown on each checkpoint's hologram and its 1-based
     * key when saved.
     */
    private ArrayList<Checkpoint> checkpoints = new ArrayList<>();

    private ParkourPro plugin = ParkourPro.getPlugin();
    /**
     * Each list holds the title and subtitle pair for its plate or plates, kept so they can be
     * despawned later.
     */
    private ArrayList<Hologram> startHolograms = new ArrayList<>();
    private ArrayList<Hologram> finishHolograms = new ArrayList<>();
    private ArrayList<Hologram> checkpointHolograms = new ArrayList<>();

    public Arena(String name) {
        this.name = name;
    }

    public void addCheckpoint(Checkpoint checkpoint) {

        checkpoints.add(checkpoint);
        // The clone is needed because subtract changes the Location it is called on. Without it,
        // the checkpoint's own location would move down.
        Location holoLocation = checkpoint.getLocation().clone();
        // The two subtracts build on each other. For a plate at y 64, the title goes at 63.9 and
        // the second line at 63.6.
        Hologram checkpointHolo = new Hologram(holoLocation.subtract(0, 0.1, 0), MessageUtils.getFormattedMessage("holograms.checkpointTitle"));
        // The number is the list size after adding, so the first checkpoint shows 1 and the third
        // shows 3, whatever its getOrder value.
        Hologram checkpointHolo2 = new Hologram(holoLocation.subtract(0, 0.3, 0), MessageUtils.getFormattedMessage("holograms.checkpointNumber").replace("%CHECKPOINT%", checkpoints.size()+""));
        checkpointHolograms.add(checkpointHolo);
        checkpointHolograms.add(checkpointHolo2);
    }

    /**
     * Despawns every hologram and empties the lists, so a second call does nothing. The
     * checkpoints themselves stay in the list.
     */
    public void removeHolograms(){
        for(Hologram holo : startHolograms){
            holo.despawn();
        }
        for(Hologram holo : finishHolograms){
            holo.despawn();
        }
        for(Hologram holo : checkpointHolograms){
            holo.despawn();
        }
        startHolograms.clear();
        finishHolograms.clear();
        checkpointHolograms.clear();
    }

    public void setStart(Checkpoint start) {
        // Despawning the old pair first means setting the start again replaces its holograms
        // instead of stacking new ones on top.
        for(Hologram holo : startHolograms){
            holo.despawn();
        }
        startHolograms.clear();
        this.start = start;
        Location holoLocation = start.getLocation().clone();
        // The same clone and cumulative subtract as in addCheckpoint put the title 0.1 and the
        // subtitle 0.4 below the plate.
        Hologram startHolo = new Hologram(holoLocation.subtract(0, 0.1, 0), MessageUtils.getFormattedMessage("holograms.startTitle"));
        Hologram startHolo2 = new Hologram(holoLocation.subtract(0, 0.3, 0), MessageUtils.getFormattedMessage("holograms.startSubtitle"));
        startHolograms.add(startHolo);
        startHolograms.add(startHolo2);
    }

    public void setSpawn(Location spawn) {
        this.spawn = spawn;
    }

    public void setFinish(Checkpoint finish) {
        // Despawning the old pair first means setting the finish again replaces its holograms
        // instead of stacking new ones on top.
        for(Hologram holo : finishHolograms){
            holo.despawn();
        }
        finishHolograms.clear();
        this.finish = finish;
        Location holoLocation = finish.getLocation().clone();
        Hologram finishHolo = new Hologram(holoLocation.subtract(0, 0.1, 0), MessageUtils.getFormattedMessage("holograms.finishTitle"));
        Hologram finishHolo2 = new Hologram(holoLocation.subtract(0, 0.3, 0), MessageUtils.getFormattedMessage("holograms.finishSubtitle"));
        finishHolograms.add(finishHolo);
        finishHolograms.add(finishHolo2);
    }

    public Checkpoint getStart() {
        return start;
    }

    public Location getSpawn() {
        return spawn;
    }

    public Checkpoint getFinish() {
        return finish;
    }

    public ArrayList<Checkpoint> getCheckpoints() {
        return checkpoints;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws before anything is registered or written, so an incomplete arena leaves the config
     * unchanged.
     */
    public void save() throws IllegalArgumentException {
        if (spawn == null) {
            throw new IllegalArgumentException("Spawn is not set");
        }
        if(start == null){
            throw new IllegalArgumentException("Start is not set");
        }
        if(finish == null){
            throw new IllegalArgumentException("Finish is not set");
        }
        plugin.addArena(this);
        FileConfiguration arenasYML = plugin.getArenasYML();
        // The format is world:x:y:z:yaw:pitch, with block coordinates as integers, for example
        // world:10:64:-3:90.0:0.0.
        arenasYML.set("arenas." + name + ".spawn", spawn.getWorld().getName() + ":" + spawn.getBlockX() + ":" + spawn.getBlockY() + ":" + spawn.getBlockZ() + ":" + spawn.getYaw() + ":" + spawn.getPitch());
        arenasYML.set("arenas." + name + ".start", start.getLocation().getWorld().getName() + ":" + start.getLocation().getBlockX() + ":" + start.getLocation().getBlockY() + ":" + start.getLocation().getBlockZ() + ":" + start.getLocation().getYaw() + ":" + start.getLocation().getPitch());
        arenasYML.set("arenas." + name + ".finish", finish.getLocation().getWorld().getName() + ":" + finish.getLocation().getBlockX() + ":" + finish.getLocation().getBlockY() + ":" + finish.getLocation().getBlockZ() + ":" + finish.getLocation().getYaw() + ":" + finish.getLocation().getPitch());
        // Keys run from 1 to the number of checkpoints, following list order.
        for (int i = 0; i < checkpoints.size(); i++) {
            arenasYML.set("arenas." + name + ".checkpoints." + (i + 1), checkpoints.get(i).getLocation().getWorld().getName() + ":" + checkpoints.get(i).getLocation().getBlockX() + ":" + checkpoints.get(i).getLocation().getBlockY() + ":" + checkpoints.get(i).getLocation().getBlockZ() + ":" + checkpoints.get(i).getLocation().getYaw() + ":" + checkpoints.get(i).getLocation().getPitch());
        }
        // The config is written first and then reloaded.
        plugin.saveConfigs();
        plugin.reload();
    }

    public void delete(){
        removeHolograms();
        FileConfiguration arenasYML = plugin.getArenasYML();
        // Setting the section to null removes the whole arenas.<name> entry.
        arenasYML.set("arenas."+name, null);
        try {
            arenasYML.save(plugin.getArenasFile());
            plugin.reload();
        } catch (IOException e) {
            // If saving fails, only a warning is logged, and the reload is skipped.
            plugin.getLogger().warning("Unable to save config");
        }
    }
}

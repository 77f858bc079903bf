/*
 * Rebuilds the arena list from the arenas file: each key under arenas becomes an Arena with spawn,
 * start, finish and any middle checkpoints, each read from a stored string through setLocation.
 * Start is checkpoint 1, middle ones follow from 2 and finish takes the next number.
 */
package sk.lanrinex.parkourpro.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

import sk.lanrinex.parkourpro.Game.Arena;
import sk.lanrinex.parkourpro.Game.Checkpoint;
import sk.lanrinex.parkourpro.ParkourPro;

public class Setup {

    private static ParkourPro plugin = ParkourPro.getPlugin();

    // Setup arenas
    public static void setupArenas () {
        FileConfiguration arenasYML = plugin.getArenasYML();

        // Arenas are cleared before the empty-file return, so a file without arenas leaves none
        // loaded.
        plugin.resetArenas();

        if (arenasYML.get("arenas") == null) {
            return;
        }

        for (String x : arenasYML.getConfigurationSection("arenas").getKeys(false)) {
            String spawn = arenasYML.get("arenas." + x + ".spawn").toString();
            String start = arenasYML.get("arenas." + x + ".start").toString();
            String finish = arenasYML.get("arenas." + x + ".finish").toString();

            Location spawnLoc = setLocation(spawn);
            Location startLoc = setLocation(start);
            Location finishLoc = setLocation(finish);

            Arena arena = new Arena(x);
            arena.setSpawn(spawnLoc);
            arena.setStart(new Checkpoint(startLoc, 1));

            // An arena saved without middle checkpoints has no checkpoints section.
            if (arenasYML.isConfigurationSection("arenas." + x + ".checkpoints")) {
                for (String y : arenasYML.getConfigurationSection("arenas." + x + ".checkpoints").getKeys(false)) {
                    String loc = arenasYML.get("arenas." + x + ".checkpoints." + y).toString();
                    // Each number is the count so far plus 2: two middle checkpoints get 2 and 3,
                    // and finish below then gets 4; with none, finish is 2. Order follows the keys
                    // of the section.
                    arena.addCheckpoint(new Checkpoint(setLocation(loc), arena.getCheckpoints().size() + 2));
                }
            }

            arena.setFinish(new Checkpoint(finishLoc, arena.getCheckpoints().size() + 2));

            plugin.addArena(arena);
        }
    }

    // Set location from a string
    public static Location setLocation(String s) {
        // Expects world:x:y:z:yaw:pitch. Only x and z get 0.5 added, to reach the block's middle;
        // world:10:64:-3:90:0 gives 10.5, 64, -2.5.
        String[] parts = s.split(":");
        World world = Bukkit.getWorld(parts[0]);

        double x = Double.valueOf(parts[1]) + 0.5;
        double y = Double.valueOf(parts[2]);
        double z = Double.valueOf(parts[3]) + 0.5;

        Location loc = new Location(world, x, y, z);
        loc.setYaw(Float.valueOf(parts[4]));
        loc.setPitch(Float.valueOf(parts[5]));

        return loc;
    }
}

package sk.lanrinex.parkourpro.Utils;

import java.util.Objects;

import org.bukkit.Location;

public class LocUtils {

    // Same world and same block, whatever the position inside the block or the facing
    public static boolean equals(Location a, Location b) {
        // Block coordinates floor, so x=2.3 and 2.9 match while 2.9 and 3.0 do not.
        return Objects.equals(a.getWorld(), b.getWorld()) && a.getBlockX() == b.getBlockX()
                && a.getBlockY() == b.getBlockY() && a.getBlockZ() == b.getBlockZ();
    }
}

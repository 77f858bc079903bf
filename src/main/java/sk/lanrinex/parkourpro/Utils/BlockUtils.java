package sk.lanrinex.parkourpro.Utils;

import org.bukkit.Location;

public class BlockUtils {

    // Center of the block
    public static Location center(Location loc) {
        // Clone first so the caller's location is not changed. x and z go to the middle of the
        // block, so a location that is already centred stays where it is.
        loc = loc.clone();
        loc.setX(loc.getBlockX() + 0.5);
        loc.setZ(loc.getBlockZ() + 0.5);
        return loc;
    }
}

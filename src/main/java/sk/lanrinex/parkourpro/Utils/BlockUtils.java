package sk.lanrinex.parkourpro.Utils;

import org.bukkit.Location;

public class BlockUtils {

    // Center of the block
    public static Location center(Location loc) {
        // Clone first so the caller's location is not shifted by add, which mutates in place.
        loc = loc.clone();
        return loc.add(0.5, 0, 0.5);
    }
}

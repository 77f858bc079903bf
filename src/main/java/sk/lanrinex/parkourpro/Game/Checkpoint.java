package sk.lanrinex.parkourpro.Game;

import org.bukkit.Location;

/**
 * A plate of an arena and its place in the run: the start is 1, the middle checkpoints follow and
 * the finish comes last.
 */
public class Checkpoint {

    private Location location;
    private int order;

    /**
     * The order is kept as given; nothing here checks that it is positive or unique.
     */
    public Checkpoint(Location location, int order) {
        this.location = location;
        this.order = order;
    }

    public Location getLocation() {
        return location;
    }

    public int getOrder() {
        return order;
    }
}

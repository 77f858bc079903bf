package sk.lanrinex.parkourpro.Utils;

import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class Hologram {

    ArmorStand as;
    UUID uuid;

    public Hologram(Location location, String text) {
        // Clone so the caller's location is not moved; the stand sits half a block in on x and z
        // and one block up.
        Location holoLoc = location.clone();
        as = (ArmorStand) holoLoc.getWorld().spawnEntity(holoLoc.add(0.5, 1, 0.5), EntityType.ARMOR_STAND);
        uuid = as.getUniqueId();
        as.setGravity(false);
        as.setCanPickupItems(false);
        as.setCustomName(text);
        as.setCustomNameVisible(true);
        as.setVisible(false);
        as.setSmall(true);
    }

    // Despawn armor stand
    public void despawn() {
        if (as == null) {
            return;
        }

        // Load the chunk first so remove acts on the stand even when nobody is near it.
        Chunk chunk = as.getLocation().getChunk();
        chunk.load();
        as.remove();
    }
}

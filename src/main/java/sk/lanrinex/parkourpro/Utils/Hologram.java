package sk.lanrinex.parkourpro.Utils;

import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class Hologram {

    ArmorStand as;
    UUID uuid;

    public Hologram(Location location, String text) {
        // Centred on a copy so the caller's location is not moved; the stand sits in the middle of
        // the block on x and z and one block up. Its chunk is loaded first, because a stand spawned
        // into an unloaded chunk never enters the world.
        Location holoLoc = BlockUtils.center(location);
        holoLoc.getChunk().load();
        as = (ArmorStand) holoLoc.getWorld().spawnEntity(holoLoc.add(0, 1, 0), EntityType.ARMOR_STAND);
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

        // Load the chunk first so the stand is found even when nobody is near it. Once its chunk
        // has been unloaded the stand is a new object with the same UUID, so it is looked up by
        // uuid. A chunk loaded here is unloaded again with save, so the removal is written.
        Location loc = as.getLocation();
        boolean wasLoaded = loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
        Chunk chunk = loc.getChunk();
        chunk.load();
        for (Entity entity : chunk.getEntities()) {
            if (entity.getUniqueId().equals(uuid)) entity.remove();
        }
        if (!wasLoaded) chunk.unload(true);
    }
}

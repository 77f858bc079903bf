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

        // Load the chunk first so remove acts on the stand even when nobody is near it. Once its
        // chunk has been unloaded the stand is a new object with the same UUID, so it is looked up
        // by uuid; a stand with the same text on the same spot is an earlier copy whose removal
        // was not saved, and goes too. A chunk loaded here is queued to unload with save, since
        // unloading it at once and loading it again for the next stand can read back an old save.
        Location loc = as.getLocation();
        boolean wasLoaded = loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
        Chunk chunk = loc.getChunk();
        chunk.load();
        for (Entity entity : chunk.getEntities()) {
            if (entity.getUniqueId().equals(uuid) || entity instanceof ArmorStand && entity.getLocation().toVector().equals(loc.toVector())
                    && as.getCustomName().equals(entity.getCustomName())) {
                entity.remove();
            }
        }
        if (!wasLoaded) loc.getWorld().unloadChunkRequest(chunk.getX(), chunk.getZ());
    }
}

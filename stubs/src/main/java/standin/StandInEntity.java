// Stand-in of Minecraft entities (not Minecraft): mobs, piglins, primed TNT and the player, each with an id and a place.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;

class StandInEntity implements Entity {
    private final UUID id = UUID.randomUUID();
    private final EntityType type;
    Location location;
    private boolean glowing;

    StandInEntity(Location location, EntityType type) {
        this.location = location;
        this.type = type;
    }

    static StandInEntity create(Location location, EntityType type) {
        if (type.getEntityClass() == Piglin.class) return new PiglinMob(location, type);
        if (type.getEntityClass() == TNTPrimed.class) return new Tnt(location, type);
        return new Mob(location, type);
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public EntityType getType() { return type; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public boolean isGlowing() { return glowing; }
    @Override public void setGlowing(boolean glowing) { this.glowing = glowing; }
    @Override public void remove() { ((StandInWorld) location.getWorld()).remove(this); }

    @Override
    public String toString() {
        return id + " " + type + " " + location + " glowing=" + glowing + (this instanceof Tnt tnt ? " fuse=" + tnt.fuse : "");
    }

    static class Mob extends StandInEntity implements LivingEntity {
        Mob(Location location, EntityType type) { super(location, type); }
    }

    static final class PiglinMob extends Mob implements Piglin {
        private boolean immuneToZombification;

        PiglinMob(Location location, EntityType type) { super(location, type); }

        /**
         * The flag is only stored: nothing here ever zombifies a piglin, whereas in Minecraft one
         * outside the Nether turns into a zombified piglin unless immune.
         */
        @Override public void setImmuneToZombification(boolean immune) { immuneToZombification = immune; }
    }

    static final class Tnt extends StandInEntity implements TNTPrimed {
        private int fuse = 80;

        Tnt(Location location, EntityType type) { super(location, type); }

        @Override public int getFuseTicks() { return fuse; }
        @Override public void setFuseTicks(int ticks) { fuse = ticks; }
    }

    /** The one player at the console; every permission is on or off at once. */
    static final class Admin extends Mob implements Player {
        private final StandInServer server;
        boolean permitted = true;

        Admin(StandInServer server, Location location) {
            super(location, EntityType.PLAYER);
            this.server = server;
        }

        @Override public void sendMessage(String message) { server.print(message); }
        @Override public boolean hasPermission(String permission) { return permitted; }
        @Override public void remove() {}
    }
}

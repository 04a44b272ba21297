// Stand-in of the Bukkit API (not Minecraft): entity types and the interface each is seen through.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, HUSK, DROWNED, SKELETON, STRAY, SPIDER, CAVE_SPIDER, CREEPER, WITCH, PILLAGER, VINDICATOR,
    PIGLIN(Piglin.class), PIGLIN_BRUTE, TNT(TNTPrimed.class), PLAYER(Player.class);

    private final Class<? extends Entity> entityClass;

    EntityType() { this(LivingEntity.class); }

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
}

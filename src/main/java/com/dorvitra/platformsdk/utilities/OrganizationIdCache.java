/*
 * Keeps a per-instance, in-memory map from an entity id to its type and owning organization. It
 * uses a Guava cache, so entries expire on their own. Callers store entries with putEntity and
 * look them up with getIfPresent.
 */
package com.dorvitra.platformsdk.utilities;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

public class OrganizationIdCache {

    /**
     * Matching in getEnum ignores case, and a null name is rejected before valueOf is called.
     */
    public static enum UnitType{

        EXPLORATION, TEMPLATE, APP, USER, ROLE, PERMISSION, SCHEDULE, ALERT, AUTHTOKEN;

        public static UnitType getEnum(String name) {
            if (name == null) {
                throw new IllegalArgumentException("enum name cant be null");
            }
            return valueOf(name.toUpperCase());
        }
    }

    private Cache<String, Entity> entityIdEntityDeailsCache = null;

    public OrganizationIdCache(){
        
        // An entry is dropped three days after it was last written or read, so ids that are looked
        // up often stay cached.
        this.entityIdEntityDeailsCache = CacheBuilder.newBuilder().expireAfterAccess(3, TimeUnit.DAYS).build();
    }

    /**
     * This is an inner class, not a static one, so creating an Entity outside this class needs an
     * OrganizationIdCache instance.
     */
    public class Entity{

        private String id;
        private UnitType entityType;
        private String organizationId;

        public Entity(String id, UnitType entityType, String organizationId) {
            this.id = id;
            this.entityType = entityType;
            this.organizationId = organizationId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public UnitType getEntityType() {
            return entityType;
        }

        public void setEntityType(UnitType entityType) {
            this.entityType = entityType;
        }

        public String getOrganizationId() {
            return organizationId;
        }

        public void setOrganizationId(String organizationId) {
            this.organizationId = organizationId;
        }

    }

    /**
     * A new entry replaces any earlier one with the same id. The new Entity is returned to the
     * caller.
     */
    public Entity putEntity(String entityId, UnitType entityName, String organizationId){

        Entity entity = new Entity(entityId, entityName, organizationId);

        this.entityIdEntityDeailsCache.put(entityId, entity);

        return entity;
    }

    /**
     * Returns null when the id was never stored or its entry has expired. The caller then has to
     * look up the organization elsewhere.
     */
    public Entity getIfPresent(String entityId){

        Entity entity = this.entityIdEntityDeailsCache.getIfPresent(entityId);

        return entity;

    }
}

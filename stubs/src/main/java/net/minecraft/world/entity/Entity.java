// Stand-in for Minecraft's Entity: position, rotation, box, vehicle and saved data, with production names.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public class Entity {
    private static int nextId;

    private final EntityType<?> type;
    private final Level level;
    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    /** Saved data beyond position, as other mods store it (see serializeNBT). */
    public final CompoundTag savedData = new CompoundTag();
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean sprinting;
    /** What it rides, if anything. */
    public Entity vehicle;
    public Team team;
    public boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Remembers this tick's start position and rotation, as the game does at every entity tick. */
    public void baseTick() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprint) { sprinting = sprint; }
    public boolean m_6069_() { return false; }
    public boolean m_5842_() { return false; }
    public boolean m_5833_() { return false; }
    public boolean m_6087_() { return !removed; }
    public boolean m_6084_() { return !removed; }
    public boolean m_20147_() { return false; }
    public Team m_5647_() { return team; }
    public Entity m_20202_() { return vehicle; }

    private Entity rootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    /** isPassengerOfSameVehicle: both ride, directly or not, on the same root vehicle. */
    public boolean m_20365_(Entity other) {
        Entity root = rootVehicle();
        return root != this && root == other.rootVehicle();
    }

    /** getBoundingBox: the type's width and height around the feet. */
    public AABB m_20191_() {
        double w = type.width / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    /** getPickRadius */
    public float m_6143_() { return 0.0F; }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(x, y + type.eyeHeight, z);
    }

    /** getEyePosition at a partial tick */
    public Vec3 m_20299_(float pt) {
        return new Vec3(f_19854_ + (x - f_19854_) * pt, f_19855_ + (y - f_19855_) * pt + type.eyeHeight,
                f_19856_ + (z - f_19856_) * pt);
    }

    /** getViewVector: from the pitch and yaw at a partial tick. */
    public Vec3 m_20252_(float pt) {
        return viewVector(f_19860_ + (xRot - f_19860_) * pt, f_19859_ + (yRot - f_19859_) * pt);
    }

    /** The look vector for a pitch and a yaw in degrees, as the game defines it. */
    public static Vec3 viewVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /** distanceToSqr */
    public double m_20280_(Entity other) {
        return m_20182_().m_82557_(other.m_20182_());
    }

    @Override
    public String toString() {
        return EntityType.m_20613_(type) + "#" + id;
    }

    /** Forge's serializeNBT: the entity's full saved data. */
    public CompoundTag serializeNBT() {
        CompoundTag tag = savedData.copy();
        tag.m_128359_("id", String.valueOf(EntityType.m_20613_(type)));
        return tag;
    }
}

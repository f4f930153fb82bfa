// Stand-in for Epic Fight's camera API: its third-person camera angles, coupling, crosshair target and lock-on.
package yesman.epicfight.api.client.camera;

import java.util.Optional;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.client.input.EpicFightKeyMappings;
import yesman.epicfight.config.ClientConfig;

public class EpicFightCameraAPI {
    private static EpicFightCameraAPI instance;

    private final Minecraft minecraft;
    private LivingEntity focusingEntity;
    private boolean lockingOnTarget;
    private boolean coupled;
    private float cameraYRot, cameraXRot;
    /** Id of the last target sent to the server. */
    public int sentTargetId = -1;

    private EpicFightCameraAPI(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static EpicFightCameraAPI getInstance() {
        if (instance == null) instance = new EpicFightCameraAPI(Minecraft.m_91087_());
        return instance;
    }

    public boolean isTPSMode() {
        return minecraft.f_91066_.m_92176_() == CameraType.THIRD_PERSON_BACK && ClientConfig.cameraMode == ClientConfig.TPSType.ALWAYS;
    }

    public boolean isLockingOnTarget() { return lockingOnTarget; }
    public LivingEntity getFocusingEntity() { return focusingEntity; }
    public boolean getCouplingState() { return coupled; }
    public void setCouplingState(boolean coupled) { this.coupled = coupled; }
    public float getCameraYRot() { return cameraYRot; }
    public float getCameraXRot() { return cameraXRot; }
    public double getFocusingEntityPickRange() { return ClientConfig.lockOnRange; }

    /** Turns the camera, as the mouse does. */
    public void setCameraRotation(float yaw, float pitch) {
        cameraYRot = yaw;
        cameraXRot = pitch;
    }

    /** What lies under the crosshair: the nearest entity on the camera ray within the lock-on range, else the block, else a miss. */
    public HitResult getCrosshairHitResult() {
        var camera = minecraft.f_91063_.m_109153_();
        Vec3 from = camera.m_90583_();
        Vec3 to = from.m_82549_(new Vec3(camera.m_253058_()).m_82490_(getFocusingEntityPickRange()));
        BlockHitResult block = minecraft.f_91073_.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, minecraft.f_91074_));
        Vec3 end = block.m_82450_();
        EntityHitResult entity = ProjectileUtil.m_37287_(minecraft.f_91074_, from, end, new AABB(from, end).m_82400_(1.0),
                e -> e != minecraft.f_91074_ && e.m_6087_(), from.m_82557_(end));
        return entity != null ? entity : block;
    }

    private boolean predicateFocusableEntity(Entity entity) {
        return entity instanceof LivingEntity living && living != minecraft.f_91074_ && living.m_6084_();
    }

    private void setFocusingEntity(LivingEntity entity) {
        focusingEntity = entity;
    }

    private void sendTargeting(LivingEntity entity) {
        sentTargetId = entity == null ? -1 : entity.m_19879_();
    }

    public void toggleLockOn() {
        setLockOn(!lockingOnTarget);
    }

    public void setLockOn(boolean flag) {
        if (flag && focusingEntity == null) setNextLockOnTarget(0, false, false);
        lockingOnTarget = flag && focusingEntity != null;
        if (lockingOnTarget) sendTargeting(focusingEntity);
        else if (!flag) {
            focusingEntity = null;
            sendTargeting(null);
        }
    }

    /** Its own pick: the focusable entity in sight and range nearest the screen centre, other than the current one. */
    public boolean setNextLockOnTarget(int direction, boolean necessarilyLockingOn, boolean sendChange) {
        if (!lockingOnTarget && necessarilyLockingOn) return false;
        var camera = minecraft.f_91063_.m_109153_();
        Vec3 look = new Vec3(camera.m_253058_());
        LivingEntity best = null;
        double bestCos = -2.0;
        for (Entity e : minecraft.f_91073_.m_104735_()) {
            if (e == focusingEntity || !predicateFocusableEntity(e)
                    || !MathUtils.canBeSeen(e, minecraft.f_91074_, getFocusingEntityPickRange())) continue;
            double cos = e.m_20191_().m_82399_().m_82546_(camera.m_90583_()).m_82541_().m_82526_(look);
            if (cos > bestCos) {
                bestCos = cos;
                best = (LivingEntity) e;
            }
        }
        if (best == null) return false;
        setFocusingEntity(best);
        if (sendChange) sendTargeting(best);
        return true;
    }

    /**
     * Its client tick: the lock-on key, lock-on upkeep (a target that is gone or no longer focusable is
     * let go), the soft focus under the crosshair, and the player's facing: toward the
     * target while locked on, along the camera while coupled.
     */
    public void tick() {
        LocalPlayer player = minecraft.f_91074_;
        while (EpicFightKeyMappings.LOCK_ON.m_90859_()) toggleLockOn();
        if (lockingOnTarget && !predicateFocusableEntity(focusingEntity)) setLockOn(false);
        if (!isTPSMode()) return;
        if (lockingOnTarget) {
            Vec3 to = focusingEntity.m_20182_().m_82546_(player.m_20182_());
            face(player, (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)), player.m_146909_());
            return;
        }
        HitResult hit = getCrosshairHitResult();
        Optional<Entity> soft = hit instanceof EntityHitResult e ? Optional.of(e.m_82443_()) : Optional.empty();
        focusingEntity = soft.filter(this::predicateFocusableEntity).map(LivingEntity.class::cast).orElse(null);
        float forward = player.f_108618_.f_108567_, strafe = player.f_108618_.f_108566_;
        if (coupled) {
            face(player, cameraYRot, cameraXRot);
        } else if (Math.abs(forward) > 1.0E-5F || Math.abs(strafe) > 1.0E-5F) {
            // Decoupled: the character turns to the direction of the keys, seen from the camera.
            face(player, cameraYRot + (float) Math.toDegrees(Math.atan2(-strafe, forward)), player.m_146909_());
        }
    }

    private static void face(LocalPlayer player, float yaw, float pitch) {
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.m_5616_(yaw);
        player.m_5618_(yaw);
    }
}

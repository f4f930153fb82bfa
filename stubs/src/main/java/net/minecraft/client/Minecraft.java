// Stand-in for Minecraft's client: the one client with its options, level, player and main camera,
// running client ticks and camera frames the way the game posts them to Forge's bus.
package net.minecraft.client;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.StandinLoader;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.config.ClientConfig;

public class Minecraft {
    private static Minecraft instance;

    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;

    public Minecraft() {
        instance = this;
    }

    /**
     * Starts the client on a small flat level (a 33 x 33 floor whose top is at y 0) with the player at
     * the origin, in third person back, then has the loader load the mods from {@code gameDir}.
     */
    public static Minecraft start(Path gameDir, String... optionalModIds) {
        Minecraft mc = new Minecraft();
        mc.f_91073_ = new ClientLevel();
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) mc.f_91073_.solid.add(new BlockPos(x, -1, z));
        }
        mc.f_91074_ = new LocalPlayer(mc.f_91073_);
        mc.f_91073_.m_7967_(mc.f_91074_);
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        StandinLoader.load(gameDir, optionalModIds);
        return mc;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /**
     * One client tick: START, Epic Fight's own tick, the entities' tick start, the player's movement
     * input and aiStep, then END.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null && f_91074_ != null) {
            f_91073_.gameTime++;
            for (Entity e : f_91073_.m_104735_()) e.baseTick();
            EpicFightCameraAPI.getInstance().tick();
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(f_91074_, f_91074_.f_108618_));
            f_91074_.m_8107_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * One frame's camera: first person at the eye; third person back behind the eye, at Epic Fight's
     * zoom along its camera angles in its TPS mode, else 4 blocks along the player's; then the
     * angles event, whose angles the camera takes.
     */
    public void frame(float partialTick) {
        if (f_91074_ == null) return;
        Camera camera = f_91063_.m_109153_();
        EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
        LocalPlayer p = f_91074_;
        float yaw = p.f_19859_ + (p.m_146908_() - p.f_19859_) * partialTick;
        float pitch = p.f_19860_ + (p.m_146909_() - p.f_19860_) * partialTick;
        double distance = 0.0;
        if (api.isTPSMode()) {
            yaw = api.getCameraYRot();
            pitch = api.getCameraXRot();
            distance = ClientConfig.cameraZoom / 2.0;
        } else if (f_91066_.m_92176_() == CameraType.THIRD_PERSON_BACK) {
            distance = 4.0;
        } else if (f_91066_.m_92176_() == CameraType.THIRD_PERSON_FRONT) {
            yaw += 180.0F;
            pitch = -pitch;
            distance = 4.0;
        }
        camera.setup(p, yaw, pitch, distance, partialTick);
        ViewportEvent.ComputeCameraAngles event =
                new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(event);
        camera.m_90572_(event.getYaw(), event.getPitch());
    }
}

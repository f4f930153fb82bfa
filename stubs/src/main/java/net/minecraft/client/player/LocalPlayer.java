// Stand-in for Minecraft's LocalPlayer: the client's player, its input, sprint start and action-bar messages.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;

public class LocalPlayer extends Player {
    public Input f_108618_ = new Input();
    public boolean swimming, underWater;
    /** Action-bar messages shown so far, as displayed text. */
    public final List<String> actionBar = new ArrayList<>();

    public LocalPlayer(Level level) {
        super(level);
    }

    @Override
    public boolean m_6069_() { return swimming; }
    @Override
    public boolean m_5842_() { return underWater; }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean overlay) {
        String text = message.getString();
        actionBar.add(text);
        System.out.println((overlay ? "[action bar] " : "[chat] ") + text);
    }

    /**
     * hasEnoughImpulseToStartSprinting, as the host runs it with Epic Fight's third-person camera:
     * a strong enough impulse in any direction starts a sprint.
     */
    protected boolean m_108733_() {
        return Math.max(Math.abs(f_108618_.f_108567_), Math.abs(f_108618_.f_108566_)) >= 0.8F;
    }

    /**
     * aiStep: starts a sprint while the sprint key is held and the impulse is enough, ends it when
     * there is no movement input, sets the motion from the input (seen from Epic Fight's camera in its
     * third-person mode, else from the facing), then moves.
     */
    @Override
    public void m_8107_() {
        Input in = f_108618_;
        boolean moving = Math.abs(in.f_108567_) > 1.0E-5F || Math.abs(in.f_108566_) > 1.0E-5F;
        if (!m_20142_() && Minecraft.m_91087_().f_91066_.f_92091_.m_90857_() && m_108733_()) m_6858_(true);
        if (m_20142_() && !moving) m_6858_(false);
        double speed = m_20142_() ? 0.13 : 0.1;
        EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
        double yaw = Math.toRadians(api.isTPSMode() ? api.getCameraYRot() : m_146908_());
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        m_20256_(new Vec3((in.f_108566_ * cos - in.f_108567_ * sin) * speed, 0.0,
                (in.f_108567_ * cos + in.f_108566_ * sin) * speed));
        super.m_8107_();
    }
}

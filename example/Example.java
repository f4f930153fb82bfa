// Starts the mod on the stand-in client (see README): a flat level with the player and three mobs,
// a few held keys, ticks and frames, and what came back.
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.client.input.EpicFightKeyMappings;

/**
 * Deleting the config before start makes the run begin from the file the mod writes afresh, which
 * the next print reports as present or not.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        Files.deleteIfExists(gameDir.resolve("config/efshoulder-client.toml"));
        Minecraft mc = Minecraft.start(gameDir);
        System.out.println("config written: " + gameDir.resolve("config/efshoulder-client.toml")
                + " exists=" + Files.exists(gameDir.resolve("config/efshoulder-client.toml")));
        // Three zombies at x -3, 0 and 4, each 8 blocks out along z, give the lock-on at the end
        // more than one candidate.
        for (double x : new double[]{-3, 0, 4}) {
            Mob mob = new Mob(EntityType.ZOMBIE, mc.f_91073_);
            mob.setPos(x, 0, 8);
            mc.f_91073_.m_7967_(mob);
        }

        // One tick runs before the first frame so the level and the new mobs are updated before
        // the camera is placed and printed.
        mc.tick();
        mc.frame(1.0F);
        System.out.println("camera after the first frame: " + mc.f_91063_.m_109153_().m_90583_()
                + " (Epic Fight's own place: 3 blocks behind the eye at " + mc.f_91074_.m_146892_() + ")");

        var left = mc.f_91066_.keyMappings.stream().filter(k -> k.m_90860_().equals("key.efshoulder.left")).findFirst().orElseThrow();
        // The left binding is set true for 10 ticks, then false for 22 more, and only after those
        // ticks are the offset lines of the config file read back.
        left.m_7249_(true);
        for (int i = 0; i < 10; i++) mc.tick();
        left.m_7249_(false);
        for (int i = 0; i < 22; i++) mc.tick();
        System.out.println("saved offset file:");
        Files.readAllLines(gameDir.resolve("config/efshoulder-client.toml")).stream()
                .filter(l -> l.trim().startsWith("offset")).forEach(l -> System.out.println("  " + l.trim()));
        // Frames are spaced 20 ms apart, 600 ms in all, because the offset change is eased by
        // elapsed time rather than by frame count.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            mc.frame(1.0F);
        }
        System.out.println("camera at the shoulder: " + mc.f_91063_.m_109153_().m_90583_());

        // One tick after the lock-on click is enough for the focused entity to be set before it is
        // printed.
        EpicFightKeyMappings.LOCK_ON.click();
        mc.tick();
        System.out.println("locked on: " + EpicFightCameraAPI.getInstance().getFocusingEntity());
    }
}

/*
 * Checks that the mod writes its config file with every section and default, that edits to the
 * file reach OffsetConfig and LockOnTargeting after a reload, that bad values are corrected and
 * written back, and that its nine key bindings are registered and translated. One game is started
 * for the class, and Game.edit rewrites one line of the file and reloads it.
 */
package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the mod loads, writes and reloads its settings, and registers its key bindings. */
class LoadingTest {
    @BeforeAll
    static void start() {
        Game.start();
    }

    @Test
    void writesEverySectionWithDefaultsAndMirrorsEditsOnReload() {
        String file = Game.read(Game.config());
        // Each of the eight section headers must appear in the written file.
        for (String section : List.of("offset", "limits", "adjust", "coupling", "debug", "lockOn", "execution", "epicfight")) {
            assertTrue(file.contains("[" + section + "]"), section);
        }
        assertTrue(file.contains("offsetX = -0.975"));
        assertTrue(file.contains("targetPriority = \"CROSSHAIR\""));
        assertTrue(file.contains("#Current camera x-offset"));
        assertEquals(LockOnPriority.CROSSHAIR, OffsetConfig.lockOnPriority);

        // Enum values are quoted strings in the file and ignoredEntities takes a list of ids, so
        // afterwards a zombie is ignored and a skeleton is not.
        Game.edit("targetPriority", "\"LOOK\"");
        Game.edit("ignoredEntities", "[\"minecraft:zombie\"]");
        assertEquals(LockOnPriority.LOOK, OffsetConfig.lockOnPriority);
        assertTrue(LockOnTargeting.isIgnored(Game.spawn(EntityType.ZOMBIE, 0, 5)));
        assertFalse(LockOnTargeting.isIgnored(Game.spawn(EntityType.SKELETON, 1, 5)));
    }

    @Test
    void correctsOutOfRangeNumbersOnLoadAsForgeDoes() {
        // 5000 is clamped to 1024 and the clamped value goes back into the file, while the
        // non-numeric step falls back to 0.025.
        Game.edit("aimRange", "5000.0");
        Game.edit("step", "\"fast\"");
        assertEquals(1024.0, OffsetConfig.aimRange);
        assertEquals(0.025, OffsetConfig.step);
        assertTrue(Game.read(Game.config()).contains("aimRange = 1024.0"));
    }

    @Test
    void registersNineTranslatedBindingsInItsCategory() {
        List<KeyMapping> ours = Game.mc.f_91066_.keyMappings.stream().filter(k -> k.m_90860_().startsWith("key.efshoulder.")).toList();
        assertEquals(9, ours.size());
        for (KeyMapping k : ours) {
            assertEquals("key.categories.efshoulder", k.m_90858_());
            // A translated binding shows a text other than its own key name.
            assertFalse(Language.getInstance().getOrDefault(k.m_90860_()).equals(k.m_90860_()), k.m_90860_());
        }
        assertEquals("Shoulder Camera", Language.getInstance().getOrDefault("key.categories.efshoulder"));
    }
}

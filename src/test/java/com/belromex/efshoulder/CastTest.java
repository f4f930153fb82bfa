/*
 * Checks that an Iron's Spellbooks cast turns the player toward the point under the crosshair:
 * which signals start a cast, how long the coupling holds after the signal ends, how the aim skips
 * the player's own summons and reaches past near blocks, which turns by another handler are put
 * back, and that first person only logs. One game with cast-rotation logging is started for the
 * class. play() steps one tick and one frame per count, and settle() resets the yaw to 0 and runs
 * 20 of those so the next test begins with no cast in progress.
 */
package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import io.redspace.ironsspellbooks.player.ClientMagicData;
import io.redspace.ironsspellbooks.player.KeyMappings;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.client.ClientEngine;

/** Job 13: while an Iron's Spellbooks spell is cast the player faces the point under the crosshair. */
class CastTest {
    /**
     * The spellbook's cast key mapping; setting it true and false drives the castKey signal.
     */
    private static final KeyMapping CAST = KeyMappings.SPELLBOOK_CAST_ACTIVE_KEYMAP;
    /**
     * Held in a static field so that the static nudge handler, called by the event bus, can reach
     * the player.
     */
    private static LocalPlayer player;
    /** Degrees another mod turns the player by at the end of each tick, before this mod's end tick. */
    private static float nudge;

    @BeforeAll
    static void start() {
        Game.start("irons_spellbooks");
        Game.edit("logCastRotation", "true");
        player = Game.mc.f_91074_;
        // Once registered, the nudge handler runs on every client tick for the rest of the class,
        // so each test leaves nudge at 0.
        MinecraftForge.EVENT_BUS.register(CastTest.class);
        Game.ticks(1);
        Game.frames(1);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void nudgeAtTickEnd(TickEvent.ClientTickEvent event) {
        // Only the END phase is nudged, and the nudge adds to the current yaw, so a nonzero value
        // keeps turning the player every tick.
        if (event.phase == TickEvent.Phase.END) player.m_146922_(player.m_146908_() + nudge);
    }

    private static void play(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Game.ticks(1);
            Game.frames(1);
        }
    }

    /**
     * Epic Fight's coupling state is the visible sign that a cast is holding the player to the
     * aim.
     */
    private static boolean coupled() {
        return EpicFightCameraAPI.getInstance().getCouplingState();
    }

    /** Lets the cast hold and the frame sampling run out. */
    private static void settle() {
        player.m_146922_(0.0F);
        play(20);
    }

    @Test
    void theCastKeyTurnsThePlayerToTheMobUnderTheCrosshairUntilTheHoldEnds() {
        Mob mob = Game.spawn(EntityType.ZOMBIE, -1.0, 6);
        // The zombie at x -1, 6 out, is on the shoulder camera's ray; facing it from the eye at x
        // 0 takes about atan(1/6), 9.5 degrees, inside the asserted 5 to 15.
        CAST.m_7249_(true);
        play(3);
        float yaw = player.m_146908_();
        assertTrue(yaw > 5.0F && yaw < 15.0F, "turned toward the crosshair point: " + yaw);
        Vec3 eye = player.m_146892_();
        // The player's look ray, taken 10 blocks from the eye, must cross the mob's box, so the
        // character really aims at what the crosshair shows.
        assertTrue(mob.m_20191_().m_82371_(eye, eye.m_82549_(player.m_20252_(1.0F).m_82490_(10))).isPresent());
        assertTrue(coupled());

        // After release the coupling survives five more steps and drops on the sixth, so the hold
        // lasts 6 ticks past the key.
        CAST.m_7249_(false);
        play(5);
        assertTrue(coupled(), "held for 6 ticks");
        play(1);
        assertFalse(coupled());
        settle();
        mob.removed = true;
        // The log must hold the cast's start, its per-tick rotation, both summaries and its end,
        // which logCastRotation turned on at start.
        String log = Game.log();
        for (String line : new String[]{"cast started (signal=true source=castKey)", "[castframe] start:", "[castrot] tick 1:",
                "[castrot] cast summary: ticks=", "[castframe] summary: frames=", "cast ended"}) {
            assertTrue(log.contains(line), line);
        }
    }

    @Test
    void castingStateAndTheUseKeyWithASpellItemOutsideBattleModeAreCastSignals() {
        // A plain item with the spell book's id and an ISB_Spells tag in the main hand makes the
        // use key count as a cast signal.
        Item book = new Item("irons_spellbooks:spell_book");
        ItemStack stack = new ItemStack(book);
        stack.m_41784_().m_128359_("ISB_Spells", "firebolt");
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        // In Epic Fight battle mode the use key is ignored and logged; with battle mode off the
        // same held key couples after one step.
        ClientEngine.getInstance().getPlayerPatch().battleMode = true;
        Game.mc.f_91066_.keyUse.m_7249_(true);
        play(2);
        assertFalse(coupled());
        assertTrue(Game.log().contains("ignored useKey+main:irons_spellbooks:spell_book in Epic Fight battle mode"));
        ClientEngine.getInstance().getPlayerPatch().battleMode = false;
        play(1);
        assertTrue(coupled());
        Game.mc.f_91066_.keyUse.m_7249_(false);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        settle();
        // The ClientMagicData casting flag is a separate signal, logged with source isCasting,
        // with no key held.
        ClientMagicData.setCasting(true);
        play(1);
        assertTrue(Game.log().contains("cast started (signal=true source=isCasting)"));
        ClientMagicData.setCasting(false);
        settle();
    }

    /**
     * Reports the test's player as its summoner, which makes the aim pass through it.
     */
    static class Summon extends Mob implements IMagicSummon {
        Summon() {
            super(EntityType.ZOMBIE, Game.mc.f_91073_);
        }

        @Override
        public Entity getSummoner() {
            return player;
        }
    }

    @Test
    void theAimSkipsOwnSummonsAndOnlySmallTurnsByOthersArePutBack() {
        // The summon at z 4 stands between the player and the skeleton at z 9 on the same x, so an
        // aim log naming the skeleton shows the summon was skipped.
        Summon summon = new Summon();
        summon.setPos(-1.0, 0, 4);
        Game.mc.f_91073_.m_7967_(summon);
        Mob enemy = Game.spawn(EntityType.SKELETON, -1.0, 9);
        CAST.m_7249_(true);
        play(1);
        assertTrue(Game.log().contains("aim: hit=ENTITY minecraft:skeleton"));
        summon.removed = enemy.removed = true;

        play(1);
        float aim = player.m_146908_();
        // A 4-degree nudge after the turn is put back to the aimed yaw within the step, while a
        // 12-degree one is left in place.
        nudge = 4.0F;
        play(1);
        assertEquals(aim, player.m_146908_(), 1e-3);
        nudge = 12.0F;
        play(1);
        assertEquals(12.0F, player.m_146908_(), 1e-3, "a large turn is left");
        // nudge is zeroed before the key is released because the handler keeps running for the
        // rest of the class.
        nudge = 0.0F;
        CAST.m_7249_(false);
        settle();
    }

    @Test
    void aBlockNearerThanSixBlocksPushesTheAimPointOutAlongTheRay() {
        // A wall at z 3 lies 5.775 from the camera at z -2.775; the aim point is pushed to 6 out,
        // (-0.975, 1.77, 3.225), about 3.37 from the eye at (0, 1.62, 0), which the log rounds to
        // 3.4.
        for (int y = 0; y < 4; y++) {
            for (int x = -3; x <= 3; x++) Game.mc.f_91073_.solid.add(new BlockPos(x, y, 3));
        }
        CAST.m_7249_(true);
        play(1);
        assertTrue(Game.log().contains("aim: hit=BLOCK dist=3.4"), "6 blocks out from the camera, not at the wall 5.8 out");
        CAST.m_7249_(false);
        Game.mc.f_91073_.solid.removeIf(p -> p.y() >= 0);
        settle();
    }

    @Test
    void inFirstPersonTheCastIsOnlyLogged() {
        // In first person the yaw set to 30 must still be 30 after two steps with the cast key
        // held.
        Game.mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        player.m_146922_(30.0F);
        CAST.m_7249_(true);
        play(2);
        assertEquals(30.0F, player.m_146908_());
        assertTrue(Game.log().contains("first person: character not turned"));
        CAST.m_7249_(false);
        Game.mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        settle();
    }
}

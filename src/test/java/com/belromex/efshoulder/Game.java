package com.belromex.efshoulder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.loading.StandinLoader;

/** The stand-in client with the mod loaded, once per test class (each class runs in a JVM of its own). */
final class Game {
    static Minecraft mc;
    static Path dir;

    private Game() {}

    static Minecraft start(String... optionalMods) {
        try {
            dir = Files.createTempDirectory("efshoulder");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mc = Minecraft.start(dir, optionalMods);
        return mc;
    }

    static Path config() {
        return dir.resolve("config/efshoulder-client.toml");
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets {@code key = value} in the mod's config file, as a user edits it, and has the loader reload it. */
    static void edit(String key, String value) {
        try {
            Files.writeString(config(), read(config()).replaceAll("(?m)^(\\s*" + key + " = ).*$", "$1" + Matcher.quoteReplacement(value)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandinLoader.reloadConfigs();
    }

    /** What the game logged so far. */
    static String log() {
        return read(Path.of("logs/latest.log"));
    }

    static Mob spawn(EntityType<?> type, double x, double z) {
        Mob mob = new Mob(type, mc.f_91073_);
        mob.setPos(x, 0, z);
        mc.f_91073_.m_7967_(mob);
        return mob;
    }

    static KeyMapping key(String name) {
        return mc.f_91066_.keyMappings.stream().filter(k -> k.m_90860_().equals("key.efshoulder." + name)).findFirst().orElseThrow();
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.tick();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) mc.frame(1.0F);
    }
}

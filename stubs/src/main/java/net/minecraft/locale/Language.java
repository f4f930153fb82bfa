// Stand-in for Minecraft's Language: en_us texts from assets/<mod id>/lang/en_us.json of each loaded mod.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

public final class Language {
    private static Language instance = new Language(Map.of());
    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Loads the en_us lang file of each mod id that has one on the class path. */
    @SuppressWarnings("unchecked")
    public static void load(Iterable<String> modIds) {
        Map<String, String> texts = new HashMap<>();
        for (String id : modIds) {
            try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + id + "/lang/en_us.json")) {
                if (in != null) texts.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        instance = new Language(texts);
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}

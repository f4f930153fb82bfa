// Stand-in for Iron's Spellbooks' key bindings: the cast key and the quick-cast keys.
package io.redspace.ironsspellbooks.player;

import java.util.List;

public final class KeyMappings {
    public static final ExtendedKeyMapping SPELLBOOK_CAST_ACTIVE_KEYMAP = new ExtendedKeyMapping("key.irons_spellbooks.spellbook_cast", 86);
    public static final List<ExtendedKeyMapping> QUICK_CAST_MAPPINGS = List.of(
            new ExtendedKeyMapping("key.irons_spellbooks.spell_quick_cast_1", 49),
            new ExtendedKeyMapping("key.irons_spellbooks.spell_quick_cast_2", 50),
            new ExtendedKeyMapping("key.irons_spellbooks.spell_quick_cast_3", 51));

    private KeyMappings() {}
}

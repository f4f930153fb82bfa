// Stand-in for Iron's Spellbooks' client magic data: whether the player is casting.
package io.redspace.ironsspellbooks.player;

public final class ClientMagicData {
    private static boolean casting;

    private ClientMagicData() {}

    public static boolean isCasting() {
        return casting;
    }

    /** Set as the server reports a cast starting or ending. */
    public static void setCasting(boolean value) {
        casting = value;
    }
}

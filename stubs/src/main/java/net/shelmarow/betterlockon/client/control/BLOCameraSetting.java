// Stand-in for Better Lock On's camera setting: which joint of the locked target the camera aims at.
package net.shelmarow.betterlockon.client.control;

public final class BLOCameraSetting {
    public static int lockonJointIndex;

    private BLOCameraSetting() {}

    public static void setLockonJointIndex(int index) {
        lockonJointIndex = index;
    }
}

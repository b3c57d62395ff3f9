/*
 * Stand-in for the phone's MascotCapsule v3 renderer (com.mascotcapsule.micro3d.v3): it renders nothing.
 * Placeholder data forms (the files the game ships, stored scrambled like every 3D resource):
 *   .mbac = the ASCII text "MBAC placeholder" (Figure accepts any bytes);
 *   .mtra = ASCII "MTRA" then one decimal frame count per action, each terminated by ',' (e.g. "MTRA600,").
 * getNumFrames(action) returns that action's count << 16 (action 0 when out of range).
 */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
    private int[] frames;

    public ActionTable(byte[] data) {
        if (data == null || data.length < 6 || data[0] != 'M' || data[1] != 'T' || data[2] != 'R' || data[3] != 'A'
                || data[data.length - 1] != ',') {
            throw new IllegalArgumentException("not a placeholder .mtra");
        }
        int count = 0;
        for (int i = 4; i < data.length; i++) {
            if (data[i] == ',') {
                count++;
            }
        }
        frames = new int[count];
        int n = 0;
        int value = 0;
        boolean digits = false;
        for (int i = 4; i < data.length; i++) {
            int c = data[i];
            if (c == ',') {
                if (!digits) {
                    throw new IllegalArgumentException("empty frame count");
                }
                frames[n++] = value;
                value = 0;
                digits = false;
            } else if (c >= '0' && c <= '9' && value < 100000) {
                value = value * 10 + c - '0';
                digits = true;
            } else {
                throw new IllegalArgumentException("bad frame count");
            }
        }
    }

    public int getNumFrames(int action) {
        if (action < 0 || action >= frames.length) {
            action = 0;
        }
        return frames[action] << 16;
    }
}

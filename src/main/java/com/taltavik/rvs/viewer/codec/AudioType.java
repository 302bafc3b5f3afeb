package com.taltavik.rvs.viewer.codec;

public enum AudioType {
    /**
     * 16位PCM
     */
    PCM16(0),
    /**
     * G.711 A律
     */
    G711A(1),
    /**
     * AAC
     */
    AAC(2),
    /**
     * 无效
     */
    INVALID(-1);

    private int value = 0;

    private AudioType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }


    /**
     * Maps a native code back to a value. Any other code falls back to INVALID, so this never
     * returns null.
     */
    public static AudioType valueOfInt(int value) {
        AudioType state;
        switch (value) {
            case 0:
                state = PCM16;
                break;
            case 1:
                state = G711A;
                break;
            case 2:
                state = AAC;
                break;
            default:
                state = INVALID;
                break;
        }

        return state;
    }
}

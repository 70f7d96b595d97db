/*
 * Holds only the listener type; AraFaceAuthLibTest shows the lib stops telling it after
 * cleanListeners.
 */
package cn.com.pelnofen.facelib;

/**
 * Listeners that AraFaceAuthLib notifies.
 */
public class FaceAuthListeners {

    /** Told when the face service is connected or disconnected. */
    public interface StatusListener {
        void onServiceConnected();

        void onServiceDisConnected();
    }
}

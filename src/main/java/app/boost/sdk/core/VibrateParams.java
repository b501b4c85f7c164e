package app.boost.sdk.core;

/**
 * The VIBRATE_ENHANCE settings taken from a handle's extras.
 */
public class VibrateParams {
    public int sceneType;
    public float intensity;
    public float sharpness;
    public float duration;
    public String jsonFilePath;
}

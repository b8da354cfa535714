/*
 * Stand-in for the QR scanner library's settings (the library is served by no registry).
 * The camera scanner itself is a device: see integrator/IntentIntegrator.
 */
package jim.h.common.android.lib.zxing.config;

public class ZXingLibConfig {
    public boolean useFrontLight = false;
    public boolean copyToClipboard = false;
}

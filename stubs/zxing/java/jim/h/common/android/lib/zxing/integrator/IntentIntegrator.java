/*
 * Stand-in for the QR scanner library's integrator (the library is served by no registry).
 * The camera scanner is a device and is not rebuilt here: initiateScan asks for the scanner
 * activity by its action, and whoever plays the phone answers with the scanned text as the
 * activity's result (extra SCAN_RESULT), or cancels it.
 */
package jim.h.common.android.lib.zxing.integrator;

import android.app.Activity;
import android.content.Intent;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;

public final class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0ace;
    public static final String ACTION_SCAN = "jim.h.common.android.lib.zxing.SCAN";
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private IntentIntegrator() {
    }

    public static void initiateScan(Activity activity, ZXingLibConfig config) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE)
            return null;
        if (resultCode == Activity.RESULT_OK && intent != null)
            return new IntentResult(intent.getStringExtra(SCAN_RESULT));
        return new IntentResult(null);
    }
}

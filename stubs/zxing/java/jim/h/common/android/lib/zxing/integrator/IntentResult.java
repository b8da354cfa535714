/*
 * Stand-in for the QR scanner library's scan result (the library is served by no registry).
 */
package jim.h.common.android.lib.zxing.integrator;

public final class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    /** The scanned text, or null when the scan was cancelled. */
    public String getContents() {
        return contents;
    }
}

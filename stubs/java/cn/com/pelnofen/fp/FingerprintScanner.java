// Stand-in for the Pelnofen fingerprint reader (cn.com.pelnofen.fp.FingerprintScanner) of the BM7500 /
// BM7550 terminals, a device: capture() gives the image of the finger laid on the sensor with
// pressFinger (the stand-in's sensor), or, as the sensor does, error -2005 when no finger came within
// its wait (half a second here).
package cn.com.pelnofen.fp;

import cn.com.pelnofen.util.Result;

public class FingerprintScanner {
    static final int ERROR_NO_FINGER = -2005;

    private static FingerprintImage finger;

    /** Lays a finger on the sensor: the next capture reads it. */
    public static synchronized void pressFinger(FingerprintImage image) {
        finger = image;
        FingerprintScanner.class.notifyAll();
    }

    public void prepare() {
    }

    public Result capture() {
        synchronized (FingerprintScanner.class) {
            try {
                if (finger == null) FingerprintScanner.class.wait(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            FingerprintImage image = finger;
            finger = null;
            return image == null ? new Result(ERROR_NO_FINGER, null) : new Result(0, image);
        }
    }

    public void finish() {
    }
}

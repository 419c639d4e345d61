// Stand-in for the Pelnofen fingerprint reader SDK's scanner (cn.com.pelnofen.fp.FingerprintScanner),
// the reader built into BM7500/BM7550 terminals: opened by prepare, read by capture, closed by
// finish. No reader is attached here, so a read finds no finger on it (-2005, the code the app
// waits on) until the reader is closed.
package cn.com.pelnofen.fp;

import cn.com.pelnofen.util.Result;

public class FingerprintScanner {
    private static final int ERROR_NO_FINGER = -2005;
    private static final int ERROR_NOT_OPEN = -1;

    private boolean abierto = false;

    public Result prepare() {
        abierto = true;
        return new Result(0, null);
    }

    public Result capture() {
        if (!abierto) return new Result(ERROR_NOT_OPEN, null);
        return new Result(ERROR_NO_FINGER, null);
    }

    public Result finish() {
        abierto = false;
        return new Result(0, null);
    }
}

// Stand-in for the Pelnofen fingerprint reader SDK's captured image (cn.com.pelnofen.fp
// .FingerprintImage): the raw 8-bit grey pixels of a read, row by row, and its size.
package cn.com.pelnofen.fp;

public class FingerprintImage {
    final byte[] pixels;
    final int width;
    final int height;

    public FingerprintImage(byte[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }
}

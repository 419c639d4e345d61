// Stand-in for the Pelnofen fingerprint reader SDK's algorithm (cn.com.pelnofen.fp.Bione), a
// device library: the feature of an image is a digest of its pixels, so the same read gives the
// same feature and matches only itself; a template joins the three features it is made from.
// Identification searches the reader's own template database, which the app loads (enroll).
package cn.com.pelnofen.fp;

import cn.com.pelnofen.util.Result;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Bione {
    private static final int ERROR_BAD_IMAGE = -1;

    private static final List<byte[]> enrolled = new ArrayList<>();

    private Bione() {
    }

    /** Image quality from 0 to 100: the spread of its grey levels (a blank read is 0). */
    public static int getFingerprintQuality(FingerprintImage image) {
        int count = image.width * image.height;
        if (count <= 0 || image.pixels.length < count) return 0;
        double sum = 0, squares = 0;
        for (int i = 0; i < count; i++) {
            int grey = image.pixels[i] & 0xFF;
            sum += grey;
            squares += grey * grey;
        }
        double mean = sum / count;
        double deviation = Math.sqrt(Math.max(0, squares / count - mean * mean));
        return (int) Math.min(100, Math.round(deviation * 100 / 128));
    }

    public static Result extractFeature(FingerprintImage image) {
        if (image == null || image.pixels.length < image.width * image.height || image.width * image.height == 0) {
            return new Result(ERROR_BAD_IMAGE, null);
        }
        try {
            return new Result(0, MessageDigest.getInstance("SHA-256")
                    .digest(Arrays.copyOf(image.pixels, image.width * image.height)));
        } catch (NoSuchAlgorithmException e) {
            return new Result(ERROR_BAD_IMAGE, null);
        }
    }

    public static Result verify(byte[] feature1, byte[] feature2) {
        return new Result(0, Arrays.equals(feature1, feature2));
    }

    public static Result makeTemplate(byte[] feature1, byte[] feature2, byte[] feature3) {
        byte[] template = new byte[feature1.length + feature2.length + feature3.length];
        System.arraycopy(feature1, 0, template, 0, feature1.length);
        System.arraycopy(feature2, 0, template, feature1.length, feature2.length);
        System.arraycopy(feature3, 0, template, feature1.length + feature2.length, feature3.length);
        return new Result(0, template);
    }

    /** The id of the enrolled template holding this feature, or -1. */
    public static synchronized int identify(byte[] feature) {
        for (int id = 0; id < enrolled.size(); id++) {
            byte[] template = enrolled.get(id);
            for (int at = 0; at + feature.length <= template.length; at += feature.length) {
                if (Arrays.equals(Arrays.copyOfRange(template, at, at + feature.length), feature)) return id;
            }
        }
        return -1;
    }

    /** Empties the reader's template database. */
    public static synchronized void clear() {
        enrolled.clear();
    }

    /** Stores a template in the reader's database; its id is its position. */
    public static synchronized int enroll(byte[] template) {
        enrolled.add(template);
        return enrolled.size() - 1;
    }

    public static synchronized int getEnrolledCount() {
        return enrolled.size();
    }
}

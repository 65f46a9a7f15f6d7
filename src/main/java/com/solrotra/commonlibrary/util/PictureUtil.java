/*
 * Re-encodes an image file as JPEG at a chosen quality into another path.
 */
package com.solrotra.commonlibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class PictureUtil {

    /**
     * 把 srcPath 的图片以 JPEG 按 quality 压缩写入 dstPath；读不出图片时不写
     */
    public static void compressImage(String srcPath, String dstPath, int quality) {
        // Loads the whole image at full size; no sampling is applied.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return;
        }
        // The stream closes automatically; an IOException is printed and not rethrown.
        try (FileOutputStream out = new FileOutputStream(dstPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path after decoding, so the bitmap cannot be used after this returns.
            bitmap.recycle();
        }
    }
}

/*
 * Helpers that load bitmaps over HTTP, re-encode them as JPEG while lowering quality, crop them to
 * a centred square, render views into bitmaps, and save a PNG to external storage before asking
 * the media scanner to index it. The methods are independent statics that share no state.
 * getBitmap is the only asynchronous one: it delivers its result through getBitmapCallBack on a
 * new background thread.
 */
package com.melledor.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

    /**
     * Each call starts a new thread, and the callback runs on that thread. It receives null on an
     * empty URL, any exception or an out-of-memory error.
     */
    public static void getBitmap(final String url, final getBitmapCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    callback.callbackBitmap(null);
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url)
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    // decodeStream returns null for undecodable data, and that null is passed on
                    // to the callback.
                    Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    callback.callbackBitmap(myBitmap);
                } catch (Exception | OutOfMemoryError e) {
                    callback.callbackBitmap(null);
                } finally {
                    if (connection != null) {
                        // Disconnects on every path once a connection object exists.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Blocking variant that runs on the calling thread. It returns null on I/O failure,
     * undecodable data or out-of-memory; other runtime exceptions propagate.
     */
    public static Bitmap getbitmap(String imageUri) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(imageUri)
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Encodes at quality 100, then keeps re-encoding at 90, 80 and so on down to 0 until the
     * output is at most 30 KB. After quality 0 the loop stops even if the output is still larger.
     * Integer division lets outputs up to 31743 bytes pass.
     */
    public static Bitmap compressImage(Bitmap bitMap) {

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, bOut);
        int options = 90;

        while (bOut.toByteArray().length / 1024 > 30 && options >= 0) { // 循环判断如果压缩后图片是否大于30kb,大于继续压缩
            bOut.reset(); // 重置baos即清空baos
            bitMap.compress(Bitmap.CompressFormat.JPEG, options, bOut);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }

        // Decoding the final JPEG gives a bitmap of the same dimensions, with lossy quality and no
        // alpha.
        ByteArrayInputStream bIn = new ByteArrayInputStream(
                bOut.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(bIn, null, null);

        return bitmap;
    }

    /**
     * Recycling happens only after compress has finished writing, so the bytes are unaffected.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }




    /**
     * 返回居中的切成正方形的头像
     *
     * @param originalBitmap
     * @param targetWidth    正方形边长
     * @return
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap originalBitmap,
                                                 int targetWidth) {

        // Null input or a non-positive size returns null. An image smaller than the square on
        // either side is returned as is.
        if (null == originalBitmap || targetWidth <= 0) {
            return null;
        }

        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        if (originalWidth < targetWidth || originalHeight < targetWidth) {
            return originalBitmap;
        }

        int width = originalWidth;
        int height = originalHeight;

        // Scales so the shorter side equals targetWidth while keeping the aspect ratio. Example:
        // 800 by 600 with target 300 becomes 400 by 300.
        if (width > height) {
            // 压扁
            height = targetWidth;
            width = width * height / originalHeight;
        } else {
            // 拉伸
            width = targetWidth;
            height = height * width / originalWidth;
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createScaledBitmap(originalBitmap, width, height,
                    true);
        } catch (Exception e) {
            return null;
        }

        // 裁剪
        int x = (width - targetWidth) / 2;
        // Continuing the example, x = (400 - 300) / 2 = 50 and y = 0, so the crop takes the
        // horizontal centre.
        int y = (height - targetWidth) / 2;

        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, targetWidth, targetWidth);
            // createScaledBitmap and createBitmap may hand back their source unchanged: neither the
            // caller's bitmap nor the one returned is recycled.
            if (bitmap != originalBitmap && bitmap != cropped) {
                bitmap.recycle();
            }
            bitmap = cropped;
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * The view must already be laid out; a zero width or height makes createBitmap throw.
     */
    public static Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Writes bitName plus .png into a folder under the external storage root, overwriting any
     * existing file. mkdir creates only one level, and the quality of 90 has no effect on lossless
     * PNG.
     */
    public static Bitmap saveBitmapToAlbum(Context context,Bitmap bm, String bitName) {
        FileOutputStream fos = null;
        File file=null;
        String filePath = Environment
                .getExternalStorageDirectory()+"/Hippo";

        File file1 = new File(filePath);
        if (!file1.exists()) {
            file1.mkdir();
        }
        try {
            file = new File(filePath, bitName+".png");
            fos = new FileOutputStream(file);
            if (!bm.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                return null;
            }

        } catch (Exception e) {
            e.getStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early null returns.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Asks the media scanner to index the file so it appears in the gallery. The input bitmap
        // is returned unchanged, or null without a scan when the file could not be written.
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        return bm;
    }


    /**
     * Summing the children's heights makes the bitmap cover content beyond the visible area. With
     * no children the height is 0, and createBitmap then throws.
     */
    public static Bitmap shotNestedScrollView(NestedScrollView scrollView){
        int h = 0;
        Bitmap bitmap;
        // 获取scrollView实际高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Result handler for getBitmap, invoked on that method's worker thread, not the caller's.
     */
    public interface getBitmapCallBack {
        public void callbackBitmap(Bitmap bitmap);
    }
}

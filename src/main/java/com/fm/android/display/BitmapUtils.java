/*
 * Static helpers that decode, downscale, reshape and inspect Android bitmaps. Decoding from bytes
 * or a content URI runs in two passes. The first pass reads only the bounds into
 * BitmapFactory.Options. calculateInSampleSize or computeMinSideScale then pick a subsample
 * factor, and the second pass decodes the pixels. The shape helpers draw an opaque rounded
 * rectangle on a transparent ARGB_8888 canvas, then draw the source over it with SRC_IN so that
 * only the shape is kept. Face detection first copies the image to RGB_565 with an even width and
 * hands it to FaceDetector.
 */
package com.fm.android.display;

import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Decodes the whole array at full size. A null array throws on its length, and undecodable
     * bytes yield null.
     */
    public static Bitmap decodeBytes(byte[] imgBytes) {
        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
    }


    /**
     * Decodes at full size. If decoding yields null, the drawable wraps a null bitmap.
     */
    public static BitmapDrawable createDrawable(Resources resources, byte[] imgBytes) {
        Bitmap bitmap = decodeBytes(imgBytes);
        return new BitmapDrawable(resources, bitmap);
    }


    /**
     * Gives the factor that shrinks the shorter side down to minSide, and never enlarges. For
     * example 4000x3000 with minSide 600 gives 600/3000 = 0.2, so the target is 800x600. A shorter
     * side of 600 or less gives 1.0.
     */
    public static float computeMinSideScale(int width, int height, int minSide) {
        int w = width;
        int h = height;
        int min = Math.min(w, h);
        int max = Math.max(w, h);

        if (min > minSide) {
            return (float) minSide / min;
        }
        else {
            return 1.0f;
        }
    }


    /**
     * Gives the factor that enlarges the longer side up to maxSide, and never shrinks. For example
     * 400x300 with maxSide 800 gives 800/400 = 2.0. A longer side of 800 or more gives 1.0.
     */
    public static float computeMaxSideScale(int width, int height, int maxSide) {
        int w = width;
        int h = height;
        int min = Math.min(w, h);
        int max = Math.max(w, h);

        if (max < maxSide) {
            return (float) maxSide / max;
        }
        else {
            return 1.0f;
        }
    }


    /**
     * Maps the EXIF orientation tag to clockwise degrees. An unreadable file returns
     * defaultDegree, and a missing tag returns 0. Any other tag value, such as a mirrored
     * orientation, also keeps defaultDegree.
     */
    public static int readExifRotation(String path, int defaultDegree) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            return defaultDegree;
        }
        int degree = defaultDegree;
        String value = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        if (value != null) {
            // getAttribute returns text, so each ExifInterface constant is turned into a string
            // before comparing.
            if (value.equals(ExifInterface.ORIENTATION_NORMAL + "")) {
                degree = 0;
            } else if (value.equals(ExifInterface.ORIENTATION_ROTATE_180 + "")) {
                degree = 180;
            } else if (value.equals(ExifInterface.ORIENTATION_ROTATE_90 + "")) {
                degree = 90;
            } else if (value.equals(ExifInterface.ORIENTATION_ROTATE_270 + "")) {
                degree = 270;
            } else {
                // leave as default
            }
        } else {
            degree = 0;
        }

        return degree;
    }


    /**
     * Expects options filled by a bounds-only decode. Each ratio is rounded to the nearest integer
     * and the larger one wins. For example 4000x3000 against 1080x1920 gives heightRatio
     * round(1.56) = 2 and widthRatio round(3.70) = 4, so the result is 4. Because of the rounding,
     * a ratio of 1.4 becomes 1, so the decoded image can be somewhat larger than requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Calculate ratios of height and width to requested height and width
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the larger ratio as inSampleSize value, so that both
            // dimensions of the decoded image fit within the requested size.
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }


    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String uriStr = contentUri.toString();
        uriStr = uriStr.toLowerCase();

        if (StringUtils.startsWith(contentUri.toString(), "file://")
                && (StringUtils.endsWith(uriStr, "jpeg") || StringUtils.endsWith(uriStr, "jpg"))) {
            return contentUri.getPath();
        }

        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            // Returns null when the resolver gives no cursor, no DATA column or no row.
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index == -1) {
                    return null;
                }
                return cursor.moveToFirst() ? cursor.getString(column_index) : null;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * The sample size is chosen against the display size in its current orientation. Width is
     * matched to size.x and height to size.y.
     */
    public static Bitmap decodeScreenSized(Activity activity, byte[] imgBytes) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight, which
        // calculateInSampleSize reads.
        BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
                size.x, size.y);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
    }


    /**
     * Gives null when the URI cannot be opened, and prints the trace. Any other IOException
     * reaches the caller. For example, a 4000x3000 image with minSide 600 targets 800x600, both
     * ratios round to 5, and inSampleSize is 5.
     */
    public static Bitmap decodeScaledFromUri(Activity activity, Uri imgUri, int minSide) throws IOException {
        Bitmap orgBitmap = null;

        try {
            InputStream is = activity.getContentResolver()
                    .openInputStream(imgUri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);

            is.close();

            is = activity.getContentResolver().openInputStream(imgUri);

            float scale = BitmapUtils.computeMinSideScale(options.outWidth, options.outHeight,
                    minSide);

            options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
                    (int) (scale * options.outWidth), (int) (scale * options.outHeight));
            options.inJustDecodeBounds = false;
            orgBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return orgBitmap;
    }


    /**
     * rounded corners with a radius of 10 pixels
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap) {
        return toRoundedCornersWithRadius(bitmap, 10);
    }


    /**
     * clip to a circle whose diameter is the bitmap width
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        // The radius is half the width, using integer division. Only square input therefore
        // becomes a true circle, and taller input becomes a capsule. The source bitmap is left
        // untouched.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = bitmap.getWidth() / 2;

        paint.setAntiAlias(true);
        // The output starts fully transparent, so every pixel outside the shape stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the shape was painted. The paint colour serves
        // only as an opaque mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Works the same way as toCircle, but with a caller-given corner radius in pixels.
     */
    public static Bitmap toRoundedCornersWithRadius(Bitmap bitmap, int cornerRadius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = cornerRadius;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Draws the source at the origin without scaling. A smaller target crops the right and bottom
     * edges, and a larger one leaves the extra area unpainted.
     */
    static Bitmap copyWithConfig(Bitmap bitmap, Bitmap.Config config, int toWidth, int toHeight) {
        Bitmap convertedBitmap = Bitmap.createBitmap(toWidth, toHeight, config);
        Canvas canvas = new Canvas(convertedBitmap);
        Paint paint = new Paint();

        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return convertedBitmap;
    }


    /**
     * converts to RGB_565 and
     * strips the last column if width is in odd number
     */
    public static FaceDetector.Face[] detectFaces(Bitmap bitmap, int maxCount) {
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        // FaceDetector works on RGB_565 bitmaps of even width, so an odd width drops its last
        // column. For example, 641 becomes 640.
        w = (w & 1) == 1 ? w - 1 : w;
        bitmap = BitmapUtils.copyWithConfig(bitmap, Bitmap.Config.RGB_565, w, h);

        // findFaces fills only the first cnt slots. The copy below trims the array to that count,
        // so finding 2 faces with maxCount 5 returns an array of 2.
        FaceDetector.Face[] faces = new FaceDetector.Face[maxCount];
        int cnt = new FaceDetector(w, h, faces.length).findFaces(bitmap,
                faces);

        FaceDetector.Face[] retfs = new FaceDetector.Face[cnt];
        for (int i = 0; i < cnt; i++) {
            retfs[i] = faces[i];
        }
        return retfs;
    }
}

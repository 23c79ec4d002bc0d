/*
 * Static helpers for an ad SDK: reading ad display limits from an AdConfigResponse, hashing,
 * hex-encoding and random digit strings, stream and file reading, dp-to-pixel conversion, a
 * downscaled darkened blur of a bitmap, layout parameters per parent type, and a check of whether
 * an ad view is hidden or covered on screen. Every method is static and no state is kept between
 * calls. Literal strings such as digest names, formats, log tags and service names come from
 * CipherUtil.decrypt at each call. isViewObscured uses the same limits object read by getThreshold
 * and isThresholdZero, taking its percent field as the required visible share.
 */
package com.tornerel.tax.intent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.crypto.CipherUtil;
import com.tornerel.tax.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class CommonUtils {
    static {
        // Runs CipherUtil.decrypt once when the class loads and discards the result.
        CipherUtil.decrypt(new byte[]{}, new byte[]{-92, -23});
    }

    /**
     * Returns limits.cacheSeconds, not percent; a missing response, displayConfig or limits all
     * give 0.
     */
    public static int getThreshold(AdConfigResponse adConfigResponse) {
        if (adConfigResponse == null || adConfigResponse.displayConfig == null
                || adConfigResponse.displayConfig.limits == null) {
            return 0;
        }
        return adConfigResponse.displayConfig.limits.cacheSeconds;
    }

    public static String hashBytes(byte[] b) {
        StringBuilder sb = new StringBuilder();
        try {
            // The digest algorithm name is decrypted at run time, so an unknown name throws and
            // the method returns an empty string.
            MessageDigest mDigest = MessageDigest.getInstance(CipherUtil.decrypt(new byte[]{}, new byte[]{-14, 29}));
            mDigest.update(b, 0, b.length);
            for (byte byteData : mDigest.digest()) {
                // Each digest byte is formatted with a decrypted format string, then the whole
                // result is lower-cased with Locale.US so the output does not depend on the device
                // locale.
                sb.append(String.format(CipherUtil.decrypt(new byte[]{}, new byte[]{125, 11}), byteData));
            }
            return sb.toString().toLowerCase(Locale.US);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Builds a string of exactly length decimal digits whose first digit is never 0; a length of 0
     * or less returns an empty string.
     */
    public static String randomDigits(int length) {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        while (i < length) {
            int x = random.nextInt(10);
            String s = Integer.toString(x);
            // A zero drawn for the first position is dropped without advancing i, so the loop
            // draws again; for example draws 0, 4, 0, 7 with length 3 give "407".
            if (stringBuilder.length() == 0) {
                if (x > 0) {
                    stringBuilder.append(s);
                    i++;
                    continue;
                } else {
                    continue;
                }
            }
            stringBuilder.append(s);
            i++;
        }

        return stringBuilder.toString();
    }

    /**
     * True when limits are missing or when both percent and expireSeconds are 0; a nonzero value
     * in either field makes it false.
     */
    public static boolean isThresholdZero(AdConfigResponse adConfigResponse) {
        if (adConfigResponse == null || adConfigResponse.displayConfig == null
                || adConfigResponse.displayConfig.limits == null) {
            return true;
        }
        return adConfigResponse.displayConfig.limits.percent == 0 && adConfigResponse.displayConfig.limits.expireSeconds == 0;
    }

    public static String readStreamToString(InputStream inputStream) {
        String result;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // The loop stops on a read count of 0 as well as -1; the stream is closed only after a
            // successful read.
            while ((count = inputStream.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            inputStream.close();
            // Decodes the bytes with the platform default charset.
            result = bytes.toString();
        } catch (Exception e) {
            LogUtil.e(CipherUtil.decrypt(new byte[]{}, new byte[]{}),
                    CipherUtil.decrypt(new byte[]{}, new byte[]{38, 83}) + e);
            // Any read or close failure is logged and reported as null instead of being thrown.
            result = null;
        }

        return result;
    }

    public static boolean isSilentMode(Context context) {
        // The service name passed here is decrypted at run time and the result is cast straight to
        // AudioManager.
        AudioManager audioManager = (AudioManager) context.getSystemService(CipherUtil.decrypt(new byte[]{}, new byte[]{}));
        int ringerMode = audioManager.getRingerMode();
        // Only RINGER_MODE_SILENT counts; vibrate mode returns false.
        return ringerMode == AudioManager.RINGER_MODE_SILENT;
    }

    public static int dpToPx(float value, Context context) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Unlike readStreamToString, this reads until -1 and lets IOException reach the caller; the
     * stream is closed only on success.
     */
    public static String readStreamFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = inputStream.read(b)) != -1; ) {
            bytes.write(b, 0, n);
        }
        inputStream.close();
        return bytes.toString();
    }

    public static String readFileToString(String path) {
        try {
            InputStream inputStream = new FileInputStream(path);
            // A missing or unreadable file surfaces here as an exception from FileInputStream and
            // becomes null.
            return readStreamToString(inputStream);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies in 16 KiB chunks until end of stream; neither stream is closed or flushed, so the
     * caller owns both.
     */
    public static void copyStream(InputStream from, OutputStream to) throws IOException {
        if (from == null) {
            throw new IOException(CipherUtil.decrypt(new byte[]{}, new byte[]{}));
        }
        byte[] buf = new byte[1024 * 16];
        for (int number; (number = from.read(buf)) != -1; ) {
            to.write(buf, 0, number);
        }
    }

    /**
     * Accepts null and swallows IOException from close.
     */
    public static void closeQuietly(Closeable closable) {
        if (closable == null) {
            return;
        }
        try {
            closable.close();
        } catch (IOException e) {
            // ignore
        }
    }

    public static String hashString(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance(CipherUtil.decrypt(new byte[]{}, new byte[]{48, 93}));
            // The digest name and the charset used to encode str are both decrypted; a null str is
            // not caught and throws.
            digest.update(str.getBytes(CipherUtil.decrypt(new byte[]{}, new byte[]{23, -95})));
            byte messageDigest[] = digest.digest();

            return toHexString(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after a missing algorithm or charset, which yields an empty string.
        return "";
    }

    public static String toHexString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255, e.g. byte -1 becomes 255 and
            // prints as "ff".
            String s = Integer.toHexString(0xFF & bytes[i]);
            if (s.length() == 1) {
                // Single-character results such as "a" for byte 10 get a decrypted prefix first,
                // so each byte is meant to fill two characters.
                stringBuffer.append(CipherUtil.decrypt(new byte[]{47}, new byte[]{}));
            }
            stringBuffer.append(s);
        }
        return stringBuffer.toString();
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        RenderScript rs = null;
        try {
            Bitmap inputBitmap;
            if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
                inputBitmap = bitmap;
            } else {
                // The blur intrinsic is created for U8_4 elements, so other bitmap configs are
                // copied to ARGB_8888 first.
                inputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // Create an empty bitmap a third of the size of the bitmap we want to blur
            Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth() / 3, bitmap.getHeight() / 3, Bitmap.Config.ARGB_8888);

            // Instantiate a new Renderscript
            rs = RenderScript.create(context);

            // Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, Bitmap.createScaledBitmap(inputBitmap,
                    outputBitmap.getWidth(), outputBitmap.getHeight(), false));
            Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);

            // Set the radius of the blur
            blurScript.setRadius(25.f);

            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            allOut.copyTo(outputBitmap);

            // Draws black at alpha 0x33, about 20 percent, over the blurred result to darken it.
            new Canvas(outputBitmap).drawColor(0x33000000);

            return outputBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                // The RenderScript context is released on every path, including failures.
                rs.destroy();
            }
        }
        // Returned only when blurring threw.
        return null;
    }

    // gravity: 1 top right, 2 top left, 3 bottom right, 4 bottom left
    public static ViewGroup.LayoutParams createLayoutParams(ViewGroup parent, int width, int height, int gravity) {
        // Each branch builds the parent's own LayoutParams subclass; gravity values outside 1 to 4
        // leave the params with no gravity or rules.
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            switch (gravity) {
                case 1:
                    lp.gravity = android.view.Gravity.RIGHT | android.view.Gravity.TOP;
                    break;
                case 2:
                    lp.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;
                    break;
                case 3:
                    lp.gravity = android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM;
                    break;
                case 4:
                    lp.gravity = android.view.Gravity.LEFT | android.view.Gravity.BOTTOM;
                    break;
            }
            return lp;
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            switch (gravity) {
                case 1:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 2:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 3:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 4:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
            }
            return lp;
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            switch (gravity) {
                case 1:
                    // For a LinearLayout this sets the child's layout gravity inside that
                    // LinearLayout.
                    lp.gravity = android.view.Gravity.RIGHT | android.view.Gravity.TOP;
                    break;
                case 2:
                    lp.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;
                    break;
                case 3:
                    lp.gravity = android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM;
                    break;
                case 4:
                    lp.gravity = android.view.Gravity.LEFT | android.view.Gravity.BOTTOM;
                    break;
            }
            return lp;
        } else {
            // Unknown parent types get plain params, so the gravity argument is ignored.
            return new ViewGroup.LayoutParams(width, height);
        }
    }

    /**
     * Same rounding as dpToPx but reads density directly and takes an int dp value.
     */
    public static int dpToPxSimple(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns true when the view counts as hidden: too little of it is on screen, an ancestor is
     * not VISIBLE, or a later drawn opaque sibling covers enough of it. A percent of 0 or missing
     * limits skips every check and returns false, and any exception also returns false.
     */
    public static boolean isViewObscured(View view, AdConfigResponse config, int width, int height) {
        try {
            LogUtil.iv(CipherUtil.decrypt(new byte[]{}, new byte[]{-47, 30}),
                    CipherUtil.decrypt(new byte[]{}, new byte[]{-120, 5}) + width
                            + CipherUtil.decrypt(new byte[]{}, new byte[]{-93, -46}) + height);
            int threshold;
            if (config == null || config.displayConfig == null || config.displayConfig.limits == null) {
                threshold = 0;
            } else {
                threshold = config.displayConfig.limits.percent;
            }
            if (threshold != 0) {
                // 判断自身是否在屏幕上显示了多少
                final Rect bounds = new Rect();
                boolean visible = view.getGlobalVisibleRect(bounds);
                // Compares visible area times 100 against width times height times percent, e.g.
                // 300 by 250 at 50 needs at least 37500 visible pixels.
                boolean largeEnough = (bounds.right - bounds.left) * (bounds.bottom - bounds.top) * 100 >= width * height * threshold;
                boolean isVisible = visible && largeEnough;
                if (!isVisible) {
                    return true;
                }

                // 判断自身是否被其它遮挡及遮挡面积
                View lastView = view;
                while (true) {
                    ViewParent myParent = lastView.getParent();
                    if (myParent instanceof ViewGroup) {
                        final ViewGroup parentGroup = (ViewGroup) myParent;
                        if (parentGroup.getVisibility() != View.VISIBLE) {
                            return true;
                        }
                        // Defaults to the child count so that, if the view is not found among the
                        // children, no later sibling is examined.
                        int lastIndex = parentGroup.getChildCount();
                        for (int i = 0; i < parentGroup.getChildCount(); i++) {
                            if (parentGroup.getChildAt(i) == lastView) {
                                lastIndex = i;
                                break;
                            }
                        }
                        // Only children after the current view in drawing order are checked, since
                        // those draw on top of it.
                        for (int i = lastIndex + 1; i < parentGroup.getChildCount(); i++) {
                            Rect viewBounds = new Rect();
                            view.getGlobalVisibleRect(viewBounds);
                            View childAt = parentGroup.getChildAt(i);
                            if (childAt != null && childAt.getVisibility() == View.VISIBLE) {
                                Drawable background = childAt.getBackground();
                                // A child with no background, or a ColorDrawable background at
                                // alpha 0, is treated as see-through and ignored.
                                boolean isTransparent = background == null ||
                                        (background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 0);
                                if (isTransparent) {
                                    continue;
                                }
                                // 有View在广告上面被显示
                                Rect childBounds = new Rect();
                                childAt.getGlobalVisibleRect(childBounds);
                                if (Rect.intersects(viewBounds, childBounds)) {
                                    int overlapArea = (Math.min(viewBounds.right, childBounds.right) - Math.max(viewBounds.left, childBounds.left))
                                            * (Math.min(viewBounds.bottom, childBounds.bottom) - Math.max(viewBounds.top, childBounds.top)) * 100;
                                    // Here the threshold uses the view's measured size rather than
                                    // the width and height arguments.
                                    if (overlapArea >= view.getMeasuredHeight() * view.getMeasuredWidth() * threshold) {
                                        return true;
                                    }
                                }
                            }
                        }

                        // Moves one level up so siblings of each ancestor are checked as well.
                        lastView = parentGroup;
                    } else {
                        // The walk ends when the parent is not a ViewGroup, such as the root of
                        // the view hierarchy.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    public static void removeFromParent(View view) {
        if (view.getParent() == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

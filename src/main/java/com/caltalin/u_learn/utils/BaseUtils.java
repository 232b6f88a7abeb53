package com.caltalin.u_learn.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.caltalin.u_learn.R;
import com.github.amlcurran.showcaseview.ShowcaseDrawer;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseUtils {

    public static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/ulearnapp";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    // Network time server, read from system properties
    public static final String TIME_SERVER_HOST_PROPERTY = "ulearn.timeserver.host";
    public static final String TIME_SERVER_PORT_PROPERTY = "ulearn.timeserver.port";
    private static final String DEFAULT_TIME_SERVER_HOST = "pool.ntp.org";
    private static final int DEFAULT_TIME_SERVER_PORT = 123;
    private static final int TIME_SERVER_TIMEOUT = 3000;
    // Seconds between 1900-01-01 (NTP epoch) and 1970-01-01 (Java epoch)
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    public static String getDefaultTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    public static String getDigitalTimeStamp(long seconds) {
        if (seconds < 0) seconds = 0;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap convertByteArrayToBitmap(byte[] bytes) {
        if (bytes == null) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // Box blur over a scaled copy of the bitmap
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (radius < 1) return bitmap;

        int[] pix = new int[width * height];
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);
        int[] tmp = new int[width * height];

        // horizontal pass
        for (int y = 0; y < height; y++) {
            boxBlurLine(pix, tmp, y * width, 1, width, radius);
        }
        // vertical pass
        for (int x = 0; x < width; x++) {
            boxBlurLine(tmp, pix, x, width, height, radius);
        }

        bitmap.setPixels(pix, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void boxBlurLine(int[] in, int[] out, int start, int step, int length, int radius) {
        long a = 0, r = 0, g = 0, b = 0;
        int window = radius * 2 + 1;
        for (int i = -radius; i <= radius; i++) {
            int c = in[start + clamp(i, length) * step];
            a += (c >>> 24); r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
        }
        for (int i = 0; i < length; i++) {
            out[start + i * step] = (int) (((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window));
            int cOut = in[start + clamp(i - radius, length) * step];
            int cIn = in[start + clamp(i + radius + 1, length) * step];
            a += (cIn >>> 24) - (cOut >>> 24);
            r += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
            g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
            b += (cIn & 0xff) - (cOut & 0xff);
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    public static String ellipsize(String text, int max) {
        if (text == null || text.length() <= max) return text;
        if (max <= 3) return text.substring(0, Math.max(0, max));
        return text.substring(0, max - 3) + "...";
    }

    // Sets the text size of the paint so that the text fills the desired width
    public static void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        if (bounds.width() <= 0) return;
        paint.setTextSize(testTextSize * desiredWidth / bounds.width());
    }

    public static double toDecimalPlaces(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(FACEBOOK_PACKAGE, 0);
            return "fb://facewebmodal/f?href=" + FACEBOOK_PAGE_URL;
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_PAGE_URL;
        }
    }

    // Current time in milliseconds from an SNTP server, 0 when it can't be had
    public static long getServerTime() {
        DatagramSocket socket = null;
        try {
            String host = System.getProperty(TIME_SERVER_HOST_PROPERTY, DEFAULT_TIME_SERVER_HOST);
            int port = DEFAULT_TIME_SERVER_PORT;
            String portString = System.getProperty(TIME_SERVER_PORT_PROPERTY);
            if (portString != null && portString.trim().length() > 0)
                port = Integer.parseInt(portString.trim());

            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // LI 0, version 3, mode 3 (client)

            socket = new DatagramSocket();
            socket.setSoTimeout(TIME_SERVER_TIMEOUT);
            InetAddress address = InetAddress.getByName(host);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));

            byte[] response = new byte[48];
            DatagramPacket packet = new DatagramPacket(response, response.length);
            socket.receive(packet);
            if (packet.getLength() < 48) return 0;

            // transmit timestamp at offset 40: 32 bits seconds, 32 bits fraction
            long seconds = readUnsigned32(response, 40);
            long fraction = readUnsigned32(response, 44);
            if (seconds == 0) return 0;
            // NTP era 1 (from 2036) restarts the seconds count
            if ((seconds & 0x80000000L) == 0) seconds += 0x100000000L;
            long millis = (seconds - NTP_EPOCH_OFFSET) * 1000L + (fraction * 1000L) / 0x100000000L;
            return millis > 0 ? millis : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (socket != null) socket.close();
        }
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((long) (buffer[offset + 1] & 0xff) << 16)
                | ((long) (buffer[offset + 2] & 0xff) << 8) | (long) (buffer[offset + 3] & 0xff);
    }

    public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // way off-screen to the left
                view.setAlpha(0);
            } else if (position <= 1) {
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else { // way off-screen to the right
                view.setAlpha(0);
            }
        }
    }

    // Showcase drawer showing a swipe sign over the target
    public static class CustomShowcaseView implements ShowcaseDrawer {
        private final float width;
        private final float height;

        private final Paint basicPaint;

        private final int eraseColour;
        private final RectF renderRect;
        private final Bitmap arrows;

        public CustomShowcaseView(Resources resources) {
            width = resources.getDimension(R.dimen.arrow_swipe_height);
            height = resources.getDimension(R.dimen.arrow_swipe_height);

            eraseColour = Color.parseColor("#dd000000");
            basicPaint = new Paint();

            renderRect = new RectF();

            arrows = BitmapFactory.decodeResource(resources, R.drawable.swipe_sign);
        }

        @Override
        public void setShowcaseColour(int color) {
            // the swipe sign keeps its own colours
        }

        @Override
        public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
            Canvas bufferCanvas = new Canvas(buffer);

            renderRect.left = x - (width / 2f);
            renderRect.right = (width / 2f) + x;
            renderRect.top = y - (height / 2f);
            renderRect.bottom = (height / 2f) + y;

            bufferCanvas.drawBitmap(arrows, null, renderRect, null);
        }

        @Override
        public int getShowcaseWidth() {
            return (int) width;
        }

        @Override
        public int getShowcaseHeight() {
            return (int) height;
        }

        @Override
        public float getBlockedRadius() {
            return width;
        }

        @Override
        public void setBackgroundColour(int backgroundColor) {

        }

        @Override
        public void erase(Bitmap bitmapBuffer) {
            bitmapBuffer.eraseColor(eraseColour);
        }

        @Override
        public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
            canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
        }
    }
}

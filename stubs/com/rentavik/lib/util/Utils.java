/*
 * Stand-in for the Rentavik SDK's Utils: an Apache HttpClient, the display scale and plain drawn
 * images for the video player's toolbar and skip button.
 */
package com.rentavik.lib.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public final class Utils {

    private Utils() {}

    /**
     * Plain http only: under Robolectric the android-all jar's old org.apache.http.conn.ssl
     * classes hide HttpClient's own, so its SSL socket factory can't be loaded.
     */
    public static HttpClient getClient() {
        return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build()))
                .build();
    }

    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static Drawable getToolbarImage() {
        return new ColorDrawable(0x80000000);
    }

    public static Drawable getSkipImage() {
        return circle(Color.WHITE);
    }

    public static Drawable getPressedSkipImage() {
        return circle(Color.GRAY);
    }

    private static Drawable circle(int color) {
        final GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setSize(40, 40);
        return circle;
    }
}

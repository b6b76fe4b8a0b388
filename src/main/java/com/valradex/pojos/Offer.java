package com.valradex.pojos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * An offer as the server's /offers reply gives it; its icon, if any, is a base64 image.
 */
public class Offer {
    public String title;
    public String description;
    private String createdTime;
    private String expiryTime;
    private String icon;

    public Date getCreatedDate() {
        return parse(createdTime);
    }

    public Date getExpiryDate() {
        return parse(expiryTime);
    }

    /**
     * The decoded icon, or null when the offer has none.
     */
    public Bitmap getIconBitmap() {
        if (icon == null) {
            return null;
        }
        byte[] bytes = Base64.decode(icon, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static Date parse(String time) {
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sdf.parse(time);
        } catch (Exception ex) {
            date = new Date(0);
        }
        return date;
    }
}

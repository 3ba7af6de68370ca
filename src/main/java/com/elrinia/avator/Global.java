package com.elrinia.avator;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands data to a screen too large for intent extras: the voucher document images for the image
 * viewer, and the bill rows of a party for the bill list.
 */
public class Global {

    private static ArrayList<Bitmap> images;
    private static ArrayList<HashMap<String, Object>> screen3FormatData;

    public static void setImages(ArrayList<Bitmap> images) {
        Global.images = images;
    }

    public static ArrayList<Bitmap> getImages() {
        return images;
    }

    public static void setScreen3FormatData(ArrayList<HashMap<String, Object>> screen3FormatData) {
        Global.screen3FormatData = screen3FormatData;
    }

    public static ArrayList<HashMap<String, Object>> getScreen3FormatData() {
        return screen3FormatData;
    }
}

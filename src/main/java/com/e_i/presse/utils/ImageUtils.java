package com.e_i.presse.utils;

import android.net.Uri;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.core.utils.StringUtils;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * URLs of images at the size each display needs: the image server sizes an image from the w and h parameters of
 * its URL. A URL relative to the server is made absolute against the website's server.
 */
public class ImageUtils {

    private static final String WIDTH_PARAMETER = "w";
    private static final String HEIGHT_PARAMETER = "h";

    public static String getUrlForBigDisplay(String imageUrl) {
        return getUrlForSize(imageUrl, 1024, 576);
    }

    public static String getUrlForContentHeaderDisplay(String imageUrl, boolean isTablet) {
        return isTablet ? getUrlForSize(imageUrl, 1280, 720) : getUrlForSize(imageUrl, 800, 450);
    }

    public static String getUrlForMagazineDisplay(String imageUrl) {
        return getUrlForSize(imageUrl, 480, 640);
    }

    public static String getUrlForSmallDisplay(String imageUrl) {
        return getUrlForSize(imageUrl, 320, 180);
    }

    public static String getUrlForSmallSquareDisplay(String imageUrl) {
        return getUrlForSize(imageUrl, 200, 200);
    }

    public static String getUrlForSquareDisplay(String imageUrl) {
        return getUrlForSize(imageUrl, 600, 600);
    }

    public static String getUrlForWideDisplay(String imageUrl) {
        return getUrlForSize(imageUrl, 1024, 384);
    }

    /** The URL of an image stored on the device, null without a path. */
    public static String getFileImageUrl(String filePath) {
        return StringUtils.isEmpty(filePath) ? null : Uri.fromFile(new File(filePath)).toString();
    }

    // The size replaces any size the URL already gives. Null or empty URLs give null.
    private static String getUrlForSize(String imageUrl, int width, int height) {
        if (StringUtils.isEmpty(imageUrl)) {
            return null;
        }
        HttpUrl base = HttpUrl.parse(ApplicationData.getWebsiteBaseUrl());
        HttpUrl url = base != null ? base.resolve(imageUrl) : HttpUrl.parse(imageUrl);
        if (url == null) {
            return imageUrl;
        }
        return url.newBuilder()
                .setQueryParameter(WIDTH_PARAMETER, String.valueOf(width))
                .setQueryParameter(HEIGHT_PARAMETER, String.valueOf(height))
                .build().toString();
    }
}

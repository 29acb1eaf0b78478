package com.e_i.presse.view.kiosk;

import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.core.utils.StringUtils;

import java.io.File;

/**
 * Kiosk helpers for downloaded editions.
 */
public class KioskUtils {

    private KioskUtils() {
    }

    /** Whether the file of a downloaded edition is still on the device. */
    public static boolean isDownloadedProductInStorage(DownloadedProductBase downloadedProduct) {
        return downloadedProduct != null && !StringUtils.isEmpty(downloadedProduct.filePath)
                && new File(downloadedProduct.filePath).exists();
    }
}

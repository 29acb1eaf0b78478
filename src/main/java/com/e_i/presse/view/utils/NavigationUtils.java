/*
 * Handles navigation out of the app and recognition of links. Website links are recognised by
 * comparing host labels with the configured website base URL, and deep links by comparing the URI
 * scheme with a string resource. External pages, store pages and notification settings open
 * through view or settings intents. The helpers that open something return false or swallow the
 * error when no activity can handle the intent, instead of throwing ActivityNotFoundException.
 */
package com.e_i.presse.view.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.ActivityBase;
import com.ei.utils.Log;

public class NavigationUtils {

	/**
	 * For isUrlOfWebsite to accept a URL, its first host label must equal one of these six
	 * prefixes.
	 */
	private static final String CONNECTED_DOMAIN_PREFIX = "c";
	private static final String COMMON_DOMAIN_PREFIX = "www";

	private static final String PLAY_STORE_PAGE = "https://play.google.com/store/apps/details?id=";
	/**
	 * The market scheme is handled by an installed store app. The https page is the fallback when
	 * no such app handles it.
	 */
	private static final String PLAY_STORE_LINK = "market://details?id=";
	private static final String RECETTE_CONNECTED_DOMAIN_PREFIX = "uat-c";
	private static final String RECETTE_DOMAIN_PREFIX = "uat-www";
	private static final String SPLIT_AUTHORITY_REGEX = "\\.";
	private static final String TEST_CONNECTED_DOMAIN_PREFIX = "sit-c";
	private static final String TEST_DOMAIN_PREFIX = "sit-www";

	public static void closeApp(ActivityBase activity) {
		if (activity != null) {
			// Finishes the activity and also removes its task from the recent tasks list.
			activity.finishAndRemoveTask();
		}
	}

	public static String getDomainOfWebsite() {
		// Keeps only the last two dot-separated labels of the base URL's authority, so an
		// authority a.b.c gives b.c. With fewer than two labels, the whole base URL is returned,
		// not just the authority. A port, if present, stays attached to the last label.
		String[] array = Uri.parse(ApplicationData.getWebsiteBaseUrl()).getAuthority().split(SPLIT_AUTHORITY_REGEX);
		String domainUrl;
		if (array.length >= 2) {
			domainUrl = String.format("%s.%s", array[array.length - 2], array[array.length - 1]);
		} else {
			domainUrl = ApplicationData.getWebsiteBaseUrl();
		}
		return domainUrl;
	}

	public static boolean isUrlOfWebsite(String url) {
		boolean bIsUrlOfWebsite = false;
		if (!StringUtils.isEmpty(url)) {
			bIsUrlOfWebsite = NavigationUtils.isUrlOfWebsite(Uri.parse(url));
		}
		return bIsUrlOfWebsite;
	}

	public static String getRelativeUrl(String url) {
		String relativeUrl = "";
		if (!StringUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				// A relative URI is returned whole. An absolute one yields only its path, dropping
				// scheme, host, query and fragment. An absolute URI with no path gives the empty
				// string.
				if (uri.isRelative()) {
					relativeUrl = uri.toString();
				} else if (!StringUtils.isEmpty(uri.getPath())) {
					relativeUrl = uri.getPath();
				}
			}
		}
		return relativeUrl;
	}

	public static boolean isDeepLinkOfApp(Uri uri) {
		// The scheme must match the deeplink_scheme resource exactly, including case.
		return uri != null && !StringUtils.isEmpty(uri.getScheme()) && (uri.getScheme().equals(BaseApplication.getApplication().getResources().getString(R.string.deeplink_scheme)));
	}

	public static void openApplicationPlayStorePage(Context context) {
		if (context != null) {
			String packageName = context.getPackageName();
			NavigationUtils.openApplicationPlayStorePage(context, packageName);
		}
	}

	public static void openApplicationPlayStorePage(Context context, String packageName) {
		if (context != null && !StringUtils.isEmpty(packageName)) {
			// Tries the store app first, and opens the web page only if no activity handled the
			// market URI.
			if (!NavigationUtils.openUri(context, Uri.parse(PLAY_STORE_LINK + packageName))) {
				NavigationUtils.openUri(context, Uri.parse(PLAY_STORE_PAGE + packageName));
			}
		}
	}

	public static void openSystemNotificationSettings(Context context) {
		if (context != null) {
			Intent intent = new Intent();
			String packageName = context.getPackageName();
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no settings screen available, nothing to open
			}
		}
	}

	public static boolean openUrl(Context context, String link) {
		boolean hasOpened = false;
		if (!StringUtils.isEmpty(link)) {
			Uri uri = Uri.parse(link);
			if (uri != null) {
				hasOpened = NavigationUtils.openUri(context, uri);
			}
		}
		return hasOpened;
	}

	private static boolean isUrlOfWebsite(Uri uri) {
		if (uri != null) {
			if (!uri.isRelative()) {
				if (uri.getAuthority() != null) {
					String[] uriAuthority = uri.getAuthority().split(SPLIT_AUTHORITY_REGEX);
					Uri websiteUri = Uri.parse(ApplicationData.getWebsiteBaseUrl());
					String[] websiteAuthority = websiteUri.getAuthority().split(SPLIT_AUTHORITY_REGEX);
					if ((uriAuthority[0].equals(COMMON_DOMAIN_PREFIX)
							|| uriAuthority[0].equals(TEST_DOMAIN_PREFIX)
							|| uriAuthority[0].equals(RECETTE_DOMAIN_PREFIX)
							|| uriAuthority[0].equals(CONNECTED_DOMAIN_PREFIX)
							|| uriAuthority[0].equals(TEST_CONNECTED_DOMAIN_PREFIX)
							|| uriAuthority[0].equals(RECETTE_CONNECTED_DOMAIN_PREFIX))
							&& uriAuthority.length >= 2
							&& websiteAuthority.length >= 2
							&& (uriAuthority[uriAuthority.length - 2].equals(websiteAuthority[websiteAuthority.length - 2])
							&& uriAuthority[uriAuthority.length - 1].equals(websiteAuthority[websiteAuthority.length - 1]))) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	private static boolean openUri(Context context, Uri uri) {
		// Relative URIs have no scheme for an intent to resolve, so they are rejected without
		// trying. The method returns true once startActivity returns. If no activity handles the
		// intent, the exception is logged and the method returns false.
		if (context != null && uri != null && !uri.isRelative()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w(e);
				return false;
			}
			return true;
		}
		return false;
	}
}

/*
 * Wraps the Picasso image loader for views. initialize installs a process-wide Picasso built on a
 * given OkHttp client. The load methods then build requests from URLs, files or drawable resources
 * through Picasso.get(), optionally cropping, resizing, or showing a fallback drawable. A drawable
 * id of zero means no placeholder or error image. A null view or an empty URL makes a method
 * return without loading, and the view keeps its current image.
 */
package com.e_i.presse.view.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.e_i.presse.core.utils.StringUtils;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.CropTransformation;

import okhttp3.OkHttpClient;

public class ImageLoadingUtils {

	/**
	 * Adds no members of its own. It gives the library's callback interface a type under this
	 * class, and loadImage accepts that type.
	 */
	abstract public static class Callback implements com.squareup.picasso.Callback {
	}

	public static void loadImageAndApplyCircleTransformation(ImageView imgView, @DrawableRes int imageId) {

		if (imgView != null) {
			Picasso.get().load(imageId)
					.transform(new CropCircleTransformation())
					.into(imgView);
		}
	}


	public static void loadImageFromUrl(final ImageView imgView, String imageUri, final ImageView.ScaleType scaleType) {
		ImageLoadingUtils.loadImageFromUrl(imgView, imageUri, 0, scaleType);
	}

	public static void loadImageFromUrl(final ImageView imgView, String imageUri, final int errorDrawable, final ImageView.ScaleType scaleType) {
		if (imgView != null && !StringUtils.isEmpty(imageUri))	{
			// With a fallback drawable, the view is first set to FIT_XY so the placeholder fills
			// it. The requested scale type is applied only after the image has loaded. On failure,
			// FIT_XY is restored and the fallback is set again explicitly.
			if (errorDrawable != 0) {
				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				loadImage(imgView, Uri.parse(imageUri), errorDrawable, new Callback() {
					@Override
					public void onSuccess() {
						imgView.setScaleType(scaleType);
					}
					@Override
					public void onError(Exception e) {
						imgView.setScaleType(ImageView.ScaleType.FIT_XY);
						imgView.setImageDrawable(ContextCompat.getDrawable(imgView.getContext(), errorDrawable));
					}
				});
			} else {
				// Without a fallback no callback is needed, so the requested scale type is applied
				// before loading.
				imgView.setScaleType(scaleType);
				loadImage(imgView, Uri.parse(imageUri), 0, null);
			}
		}
	}

	public static void loadImageAndApplyCircleTransformation(ImageView imgView, String imageUri) {
		if (imgView != null && !StringUtils.isEmpty(imageUri))	{
			Picasso.get().load(imageUri)
					.transform(new CropCircleTransformation())
					.into(imgView);
		}
	}

	/**
	 * Must run before the first Picasso.get() in the process, because the library refuses to
	 * replace a singleton once one exists. With a null argument nothing is installed, and the
	 * library's default instance is used instead.
	 */
	public static void initialize(Context context, OkHttpClient okHttpClient) {
		if (context != null && okHttpClient != null) {
			Picasso picasso = new Picasso.Builder(context)
					.downloader(new OkHttp3Downloader(okHttpClient))
					.build();
			Picasso.setSingletonInstance(picasso);
		}
	}

	public static void loadFromUrlIntoCache(String imageUrl) {
		// fetch downloads into the cache without any target, so a later load of the same URL can
		// be served from the cache.
		Picasso.get().load(imageUrl).fetch();
	}

	public static void loadFromUrlIntoTarget(String imageUrl, int width, int height, Target target) {
		// Picasso keeps only a weak reference to a Target, so the caller must hold target until it
		// is called back.
		Picasso.get().load(imageUrl)
				.resize(width, height)
				.into(target);
	}

	private static void loadImage(final ImageView imageView, Uri uri, @DrawableRes int drawableId, final Callback callback) {
		if (imageView != null) {
			// The same drawable serves as the placeholder while loading and as the error image. If
			// drawableId is zero or cannot be resolved, neither is set.
			Drawable errorDrawable = null;
			if (drawableId != 0) {
				errorDrawable = ContextCompat.getDrawable(imageView.getContext(), drawableId);
			}
			RequestCreator requestCreator = Picasso.get().load(uri);
			if (errorDrawable != null) {
				requestCreator.placeholder(errorDrawable).error(errorDrawable);
			}
			requestCreator.into(imageView, callback);
		}
	}

	public static void loadImageAndCropFromTop(ImageView imgView, int width, int height, String imageUrl, @DrawableRes int defaultImageDrawableId) {
		if (imgView != null && !StringUtils.isEmpty(imageUrl)) {
			Drawable errorDrawable = null;
			if (defaultImageDrawableId != 0) {
				errorDrawable = ContextCompat.getDrawable(imgView.getContext(), defaultImageDrawableId);
			}
			// The width by height crop box is cut from the image at its decoded size, centred
			// horizontally and anchored to the top, with no scaling first.
			RequestCreator requestCreator = Picasso.get().load(imageUrl)
					.transform(new CropTransformation(width, height, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.TOP));

			if (errorDrawable != null) {
				requestCreator.placeholder(errorDrawable).error(errorDrawable);
			}
			requestCreator.into(imgView);
		}
	}

	public static void loadImageFromFile(final ImageView imageView, final String filePath, final int defaultImageResourceId) {
		if (!StringUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			// A missing file loads nothing and leaves the view as it was. A null imageView is
			// rejected inside loadImage.
			if (file.exists()) {
				loadImage(imageView, Uri.fromFile(file), defaultImageResourceId, null);
			}
		}
	}

	public static void loadImageFromResource(ImageView imgView, @DrawableRes int drawableId) {
		if (imgView != null && drawableId != 0) {
			Picasso.get().load(drawableId).into(imgView);
		}
	}

	public static void loadImageResizeAndCropFromTop(ImageView imgView, int width, int height, String imageUrl, @DrawableRes int defaultImageDrawableId) {
		if (imgView != null && !StringUtils.isEmpty(imageUrl)) {
			Drawable errorDrawable = null;
			if (defaultImageDrawableId != 0) {
				errorDrawable = ContextCompat.getDrawable(imgView.getContext(), defaultImageDrawableId);
			}
			// resize with a height of zero scales the image to width and keeps its aspect ratio,
			// then the crop keeps the top height pixels. For a 2000x1500 source with width 400 and
			// height 200, the image is scaled to 400x300 and the top 200 rows are kept.
			RequestCreator requestCreator = Picasso.get().load(imageUrl)
					.resize(width, 0)
					.transform(new CropTransformation(width, height, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.TOP));

			if (errorDrawable != null) {
				requestCreator.placeholder(errorDrawable).error(errorDrawable);
			}
			requestCreator.into(imgView);
		}
	}

}

// Stand-in for Google Play services' ImageManager (not served): reads the image that a file: URI names on this machine
// and hands the listener a drawable later, on the main looper.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.games.PlayGamesServer;

public class ImageManager {
	private final Context context;

	private ImageManager(Context context) {
		this.context = context;
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context);
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
		PlayGamesServer.later(new Runnable() {
			public void run() {
				Bitmap bitmap = "file".equals(uri.getScheme()) && new java.io.File(uri.getPath()).isFile() ? BitmapFactory.decodeFile(uri.getPath()) : null;
				listener.onImageLoaded(uri, bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap), false);
			}
		});
	}

	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}
}

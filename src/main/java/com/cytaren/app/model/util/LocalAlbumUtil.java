/*
 * Looks up album artwork for a local song through the media content provider: first the album art
 * URI, then the per-song art URI, then a bundled default image.
 */
package com.cytaren.app.model.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cytaren.app.R;

import java.io.InputStream;

/**
 * 本地歌曲的专辑图片
 */
public class LocalAlbumUtil {
	private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

	/**
	 * 先按专辑id取，再按歌曲id取；都没有时allowDefault为true给默认图，否则为null
	 */
	public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
		Bitmap bitmap = decode(context, ContentUris.withAppendedId(ALBUM_ART, albumId));
		if (bitmap == null && songId >= 0)
			bitmap = decode(context, Uri.parse("content://media/external/audio/media/" + songId + "/albumart"));
		if (bitmap == null && allowDefault)
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album_100x100);
		return bitmap;
	}

	/**
	 * Opens the URI, decodes it and closes the stream; any failure, such as a missing art file,
	 * becomes null so that getArtwork falls through to the next source.
	 */
	private static Bitmap decode(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Builds one page of the player screen from the item layout: song name, singer, album art with a
 * blurred background, and order, lyrics, share and delete buttons whose taps go to FragmentPlayer.
 * Tapping the album slides its scroll container by half the album width to show or hide the
 * buttons. resetData(true) puts back placeholders and allows one setAlbumInfo load; local albums
 * (type 3) are read on a worker thread and applied on the UI thread, others go through
 * ListImageLoader. recycleBitmap frees the bitmaps kept from a local load.
 */
package com.cytaren.app.view.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.model.util.ImageUtil;
import com.cytaren.app.model.util.LocalAlbumUtil;

/**
 * 播放详情单个View
 */
public class PlayerView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Set only by the FragmentPlayer constructor; the button taps call it.
	 */
	private FragmentPlayer fragmentPlayer;
	private ScrollLinearLayout scrollAlbum;
	private LinearLayout linearMusic;
	private ImageView imageBackground, imageAlbum;
	private ImageView imageOrder;
	private RelativeLayout relativeDelete, relativeOrder, relativeShare, relativeLyrics;
	private TextView textSong, textSinger;
	/**
	 * True while the album is scrolled aside to show the buttons.
	 */
	private boolean showOperate;
	/**
	 * Half the album width, taken on the first album tap once the image has a laid-out width.
	 */
	private int scrollWidth;
	private Bitmap albumBitmap, backgroundBitmap;
	/**
	 * Set when an album load starts; cleared by resetData(true) or by cancelling a local load.
	 */
	private boolean isSet;
	private Thread albumThread;//读本地专辑图的线程

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayerView(Context context, FragmentPlayer fragmentPlayer) {
		super(context);
		this.fragmentPlayer = fragmentPlayer;
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.detail_player_item, null);
		scrollAlbum = (ScrollLinearLayout) view.findViewById(R.id.playeritem_scroll_album);
		linearMusic = (LinearLayout) view.findViewById(R.id.playeritem_linear_music);
		imageBackground = (ImageView) view.findViewById(R.id.playeritem_image_background);
		imageAlbum = (ImageView) view.findViewById(R.id.playeritem_image_album);
		imageOrder = (ImageView) view.findViewById(R.id.playeritem_image_order);
		relativeDelete = (RelativeLayout) view.findViewById(R.id.playeritem_relative_delete);
		relativeOrder = (RelativeLayout) view.findViewById(R.id.playeritem_relative_order);
		relativeShare = (RelativeLayout) view.findViewById(R.id.playeritem_relative_share);
		relativeLyrics = (RelativeLayout) view.findViewById(R.id.playeritem_relative_lyrics);
		textSong = (TextView) view.findViewById(R.id.playeritem_text_song);
		textSinger = (TextView) view.findViewById(R.id.playeritem_text_singer);
		resetData(true);
		imageAlbum.setOnClickListener(this);
		relativeDelete.setOnClickListener(this);
		relativeOrder.setOnClickListener(this);
		relativeShare.setOnClickListener(this);
		relativeLyrics.setOnClickListener(this);
		addView(view);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.playeritem_relative_order:// 播放模式
				fragmentPlayer.musicOrder();
			break;

			case R.id.playeritem_relative_lyrics:// 滚动歌词
				if (MediaManage.playItem == null) {
					Toast.makeText(getContext(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
					return;
				}
				fragmentPlayer.musicLyrics(true);
				// Opening lyrics also slides the buttons away if they were shown.
				if (showOperate == true) {
					showOperate = false;
					scrollAlbum.smoothScrollTo(0, 0);
				}
			break;

			case R.id.playeritem_relative_share:// 分享歌曲
				if (MediaManage.playItem == null) {
					Toast.makeText(getContext(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
					return;
				}
				fragmentPlayer.musicShare();
			break;

			case R.id.playeritem_relative_delete:// 删除歌曲
				if (MediaManage.playItem == null) {
					Toast.makeText(getContext(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
					return;
				}
				fragmentPlayer.musicDelete();
			break;

			case R.id.playeritem_image_album:// 隐藏以及显示
				if (scrollWidth <= 0) {
					// An album 540 px wide gives a 270 px slide, kept for later taps.
					scrollWidth = imageAlbum.getWidth() / 2;
				}
				if (showOperate == true) {
					showOperate = false;
					scrollAlbum.smoothScrollTo(0, 0);
				} else {
					showOperate = true;
					scrollAlbum.smoothScrollTo(scrollWidth, 0);
				}
			break;
		}
	}

	/**
	 * 回收Bitmap资源
	 */
	public void recycleBitmap() {
		// Only bitmaps from a local album load are held here; the fields are nulled so a repeat
		// call does nothing.
		if (albumBitmap != null) {
			albumBitmap.recycle();
			albumBitmap = null;
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * 重置显示
	 */
	public void resetData(boolean isInit) {
		// With false, text and images stay, but a pending local load is still cancelled and the
		// buttons collapsed.
		if (isInit == true) {
			isSet = false;
			imageAlbum.setLongClickable(false);
			imageAlbum.setImageResource(R.drawable.player_default_album_541x541);
			imageBackground.setImageDrawable(new ColorDrawable(Color.BLACK));
			textSong.setText("暂无数据");
			textSinger.setText("暂无数据");
		}
		// 还在读的本地专辑图作废，下次setAlbumInfo再读
		if (albumThread != null) {
			// interrupt only signals the worker; clearing albumThread is what makes its UI-thread
			// step discard the result.
			albumThread.interrupt();
			albumThread = null;
			isSet = false;
		}
		if (showOperate == true) {
			showOperate = false;
			scrollAlbum.smoothScrollTo(0, 0);
		}
		linearMusic.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置图片显示
	 */
	public void setUiInfo(boolean isUi) {
		// false hides the song text block; resetData shows it again.
		if (isUi == false) {
			linearMusic.setVisibility(View.GONE);
		} else {
			linearMusic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置设置按钮显示
	 */
	public void setOperateInfo(boolean isShare, boolean isDelete) {
		if (isShare == true) {
			relativeShare.setVisibility(View.VISIBLE);
		} else {
			relativeShare.setVisibility(View.GONE);
		}
		if (isDelete == true) {
			relativeDelete.setVisibility(View.VISIBLE);
		} else {
			relativeDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置歌曲显示
	 */
	public void setMusicInfo(String songName, String singerName) {
		// Ignored while MediaManage.playIndex is -1, so the placeholder text stays.
		if (MediaManage.playIndex == -1) {
			return;
		}
		textSong.setText(songName);
		textSinger.setText(singerName);
	}

	/**
	 * 设置专辑显示
	 */
	public void setAlbumInfo(final Activity activity, final ListImageLoader listImageLoader,
			final String currentAlbum, final int currentType) {
		// isSet limits album loading to once per resetData(true); a local load that resetData
		// cancels runs again.
		if (isSet == true || MediaManage.playIndex == -1 || currentAlbum == null) {
			return;
		}
		isSet = true;
		// For type 3, currentAlbum holds two comma-separated numbers passed to
		// LocalAlbumUtil.getArtwork; any other count leaves both bitmaps null.
		if (currentType == 3) {
			albumThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Artwork and blur are built off the UI thread, and the results are applied on
					// it, only while this thread is still albumThread (resetData clears it).
					final Thread self = Thread.currentThread();
					Bitmap album = null, background = null;
					String[] albumArray = currentAlbum.split(",");
					if (albumArray.length == 2) {
						album = LocalAlbumUtil.getArtwork(activity,
								Long.parseLong(albumArray[0]), Long.parseLong(albumArray[1]), false);
						if (album != null) {
							background = ImageUtil.convertToBlur(album);
						}
					}
					final Bitmap albumResult = album, backgroundResult = background;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A resetData or newer load has replaced albumThread, so this result
							// is stale and dropped.
							if (albumThread != self) {
								return;
							}
							albumThread = null;
							albumBitmap = albumResult;
							backgroundBitmap = backgroundResult;
							if (albumBitmap != null) {
								imageAlbum.setImageBitmap(albumBitmap);
							}
							if (backgroundBitmap != null) {
								imageBackground.setImageBitmap(backgroundBitmap);
							}
						}
					});
				}
			});
			albumThread.start();
		} else {
			listImageLoader.downloadImage(currentAlbum, imageAlbum);
			// The blurred background is requested with "?small" appended to the album address.
			listImageLoader.downloadBlurImage(currentAlbum + "?small", imageBackground);
		}
	}

	/**
	 * 设置播放Order显示
	 */
	public void setOrderInfo(int order) {
		// 2, 1 and 0 pick the repeat, repeat-one and random icons; other values keep the current
		// icon.
		if (order == 2) {
			imageOrder.setImageResource(R.drawable.player_order_repeat);
		} else if (order == 1) {
			imageOrder.setImageResource(R.drawable.player_order_repeatone);
		} else if (order == 0) {
			imageOrder.setImageResource(R.drawable.player_order_random);
		}
	}
}

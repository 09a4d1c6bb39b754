/*
 * Lets the user either add a track to one of their own scenes or share it to Weibo, WeChat or the
 * system share sheet. jumpShare stores the user and track in static fields before it starts the
 * activity, and every later step reads them. operateType holds the list currently shown and is
 * switched by reset, which swaps the header and the adapter. type keeps the mode the activity was
 * launched in, which decides whether cancel or back closes the activity or returns to the share
 * list. The WeChat path fetches the audio address and starts a cover download on a worker thread,
 * and mHandler then receives the download outcome and calls sendToWX.
 */
package com.cytaren.app.control.activity.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.ApplicationConfig;
import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.model.adapter.dialog.AdapterShareScene;
import com.cytaren.app.model.adapter.dialog.AdapterShareSocial;
import com.cytaren.app.model.adapter.dialog.AdapterShareSocialGionee;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.load.file.DownloadUtil;
import com.cytaren.app.model.sina.SinaWeiboHelper;
import com.cytaren.app.model.util.GlobalReqUtil;
import com.cytaren.app.model.util.ImageUtil;
import com.cytaren.app.model.util.SortList;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ShareDialogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private AdapterShareScene adapterShareScene;
	private AdapterShareSocial adapterShareSocial;
	private AdapterShareSocialGionee adapterShareSocialGionee;

	private List<SceneInfo> sceneList;
	private SortList<SceneInfo> sortSceneList;

	private TextView textHeader;
	private ListView listMain;
	private ImageView imageCancel;

	private IWXAPI wxApi;
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Set only by jumpShare. If the activity is started any other way they are null and obtainData
	 * fails on user.sid.
	 */
	private static UserInfo user;
	private static ActivityInfo info;
	private Handler mHandler;

	/**
	 * type is fixed once resourcesInit runs. operateType starts equal to it and then changes each
	 * time reset is called.
	 */
	private int type;
	private int operateType;
	/**
	 * Both are set by shareToWX, weixinurl on its worker thread, and sendToWX reads them later.
	 */
	private int weixintype;
	private String weixinurl;
	private static final String TYPE_OPERATE = "type_operate";
	public static final int TYPE_OPERATE_ADD = 0;
	public static final int TYPE_OPERATE_SHARE = 1;

	private static final String SHARE_URL = "http://share.example/index/";
	
	private Oauth2AccessToken accessToken;

	@Override
	public void resourcesInit() {
		// A missing key reads as 0, which is TYPE_OPERATE_ADD. jumpShare always sets it.
		type = getIntent().getExtras().getInt(TYPE_OPERATE);
		operateType = type;

		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);

		sortSceneList = new SortList<SceneInfo>();
		// Receives DownloadUtil results for the cover image. msg.obj is the download key, which
		// shareToWX passes as info.musiccode.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DownloadUtil.LOAD_DOWNLOAD_EXIST:
					String mid = (String) msg.obj;
					DownloadUtil.getInstance().downloadReset(mid, "img");
					String path = DownloadUtil.getInstance().getPath(mid, "img");
					sendToWX(path);
					break;
				case DownloadUtil.LOAD_DOWNLOAD_SUCCESS:
					String successMid = (String) msg.obj;
					DownloadUtil.getInstance().downloadSuccess(CytarenApplication.getContext(), mHandler, successMid,
							"img");
					String successPath = DownloadUtil.getInstance().getPath(successMid, "img");
					sendToWX(successPath);
					break;
				case DownloadUtil.LOAD_DOWNLOAD_ERROR:
					String errorMid = (String) msg.obj;
					// Nothing is sent from here, so the share goes on only if a later message
					// reaches one of the other cases.
					DownloadUtil.getInstance().downloadErr(mHandler, errorMid, "img");
					break;
				case DownloadUtil.LOAD_DOWNLOAD_FAILED:
					String failedMid = (String) msg.obj;
					DownloadUtil.getInstance().downloadReset(failedMid, "img");
					// The empty path makes sendToWX fall back to the app icon for the thumbnail.
					sendToWX("");
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public int viewBindLayout() {
		return R.layout.dialog_share;
	}

	@Override
	public void viewBindId() {
		listMain = (ListView) findViewById(R.id.dialog_share_listview_list);
		textHeader = (TextView) findViewById(R.id.dialog_share_text_header);
		imageCancel = (ImageView) findViewById(R.id.dialog_share_image_cancel);

		listMain.setCacheColorHint(0);
	}

	@Override
	public void viewBindListener() {
		imageCancel.setOnClickListener(this);
		listMain.setOnItemClickListener(this);
	}

	@Override
	public void viewInit(LayoutInflater layoutInflater) {
		adapterShareScene = new AdapterShareScene(layoutInflater);
		adapterShareSocial = new AdapterShareSocial(layoutInflater);
		adapterShareSocialGionee = new AdapterShareSocialGionee(layoutInflater);
	}

	@Override
	public void resourcesRecycle() {
		
	}

	@Override
	public void obtainRefresh(int obtainType) {

	}

	@Override
	public void obtainStart(int obtainType) {
		if (obtainType == -1) {
			// Opening in ADD shows the scene list. Any other type shows the social share list.
			reset(operateType == TYPE_OPERATE_ADD);
		}
	}

	@Override
	public void obtainData(int obtainType) throws Exception {
		if (obtainType == -1) {
			// The local database is tried first, and the web is queried only when it returns
			// nothing, fetching up to 1000 scenes. Only the web result is sorted, by the integer
			// from getDrawableIndex.
			sceneList = DatabaseUtil.getSceneList(this, user.sid);
			if (sceneList == null || sceneList.size() == 0) {
				sceneList = WebObtain.getUserScene(0, 1000, user.sid);
				sortSceneList.SortByInteger(sceneList, "getDrawableIndex", null);
			}
		}
	}

	@Override
	public void obtainEnd(int obtainType) {
		if (obtainType == -1) {
			// The scene adapter is filled even in share mode, but it only becomes visible after
			// reset(true).
			adapterShareScene.setInfoList(sceneList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_share_image_cancel:
			// Closes when launched in ADD mode or when the share list is showing. Example:
			// launched with SHARE (1), the user taps item 0 so operateType becomes ADD. Cancel now
			// finds type != ADD and operateType == ADD, so it calls reset(false) and goes back to
			// the share list.
			if (type == TYPE_OPERATE_ADD || operateType != TYPE_OPERATE_ADD) {
				finish();
			} else {
				reset(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (operateType == TYPE_OPERATE_ADD) {
			if (sceneList != null && sceneList.size() > 0) {
				// position indexes sceneList directly, which assumes the adapter shows the scenes
				// in the same order.
				SceneInfo sceneInfo = sceneList.get(position);
				// Writes the chosen scene into the shared static info in place before the add
				// request.
				info.object = sceneInfo.id;
				info.objectText = sceneInfo.name;
				info.objectType = sceneInfo.stype;

				// The add runs on a worker thread, and the activity finishes without waiting for
				// it or showing any result.
				new Thread() {
					public void run() {
						GlobalReqUtil.addMusic(info);
					}
				}.start();

				finish();
			}
		} else {
			// Share list layout: position 0 switches to add-to-scene and 1 is Weibo. On the gionee
			// channel 2 is the system sheet. Elsewhere 2 is WeChat moments, 3 is a WeChat chat and
			// 4 is the system sheet. Any other position does nothing.
			if (position == 0) {
				reset(true);
			} else
			// 微博
			if (position == 1) {
				shareToSina();
			} else
			// 金立
			if (ApplicationConfig.channel.equals("gionee")) {
				// 其他
				if (position == 2) {
					shareToSystem();
				}
			} else {
				// 微信朋友圈, 微信朋友
				if (position == 2 || position == 3) {
					// Installs reporting a lower supported API value get the toast instead of a
					// share.
					if (wxApi.getWXAppSupportAPI() >= 21020001) {
						if (position == 2) {
							// 朋友圈
							shareToWX(1);
						} else
						if (position == 3) {
							// 会话
							shareToWX(0);
						}
					} else {
						Toast.makeText(this, "您的手机暂不支持该功能, 请先下载最新版微信!", Toast.LENGTH_SHORT).show();
					}
				} else
				// 其他
				if (position == 4) {
					shareToSystem();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Follows the same close-or-return rule as the cancel button in onClick.
		if (type == TYPE_OPERATE_ADD || operateType != TYPE_OPERATE_ADD) {
			super.onBackPressed();
		} else {
			reset(false);
		}
	}

	/**
	 * Changes only operateType and the shown list; type is left alone.
	 */
	private void reset(boolean isAdd) {
		if (isAdd) {
			operateType = TYPE_OPERATE_ADD;
			textHeader.setText("添加到...");
			listMain.setAdapter(adapterShareScene);
		} else {
			operateType = TYPE_OPERATE_SHARE;
			textHeader.setText("分享到...");
			if (ApplicationConfig.channel.equals("gionee")) {
				listMain.setAdapter(adapterShareSocialGionee);
			} else {
				listMain.setAdapter(adapterShareSocial);
			}
		}
	}

	private void shareToSina() {

		accessToken = SinaWeiboHelper.readAccessToken(this);
		// A stored non-empty token is used as is, with no expiry check here. Otherwise the auth
		// dialog runs, saves the new token, and then posts.
		if (accessToken.getToken() != null && !accessToken.getToken().equals("")) {
			sendToSina();
		} else {
			SinaWeiboHelper.showWeibo(this, new WeiboAuthListener() {
				@Override
				public void onComplete(Bundle values) {
					// 从 Bundle 中解析 Token
					String token = values.getString("access_token");
					String expires_in = values.getString("expires_in");
					String uid = values.getString("uid");
					accessToken = new Oauth2AccessToken(token, expires_in);
					SinaWeiboHelper.keepAccessToken(ShareDialogActivity.this, accessToken, uid);
					sendToSina();
				}

				@Override
				public void onError(final WeiboDialogError e) {
					// Auth callbacks post through mHandler, so each toast runs on that handler's
					// thread rather than the callback's.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ShareDialogActivity.this, "Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}

				@Override
				public void onCancel() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ShareDialogActivity.this, "Auth cancel", Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onWeiboException(final WeiboException e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ShareDialogActivity.this, "Auth exception : " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}

			});
		}
	}

	private void sendToSina() {
		// 实例化微博API
		StatusesAPI mStatusesAPI = new StatusesAPI(accessToken);

		// 发送微博
		String text = info.singername + " - " + info.musicname + " (来自 @示例音乐) " + SHARE_URL + user.sid + "/"	+ info.musiccode;
		mStatusesAPI.update(text, null, null, new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ShareDialogActivity.this, "分享失败!", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(WeiboException arg0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ShareDialogActivity.this, "分享失败: 内容重复或操作频繁, 请稍后重试!", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onComplete(String arg0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only a successful post records the share and closes the activity. After
						// a failure the activity stays open so the user can try again.
						GlobalReqUtil.recordShare(info, 3);
						Toast.makeText(ShareDialogActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}

		});
	}

	private void shareToWX(int type) {
		// The loading dialog shown here is dismissed by sendToWX once a download message arrives.
		DialogUtil.showLoadingDialog(this, "正在分享", null);
		weixintype = type;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A network call made off the main thread. It takes the first address, so the list
				// must hold at least one entry.
				List<String> urllist = WebObtain.getAddress(info.musiccode, true);
				weixinurl = urllist.get(0);
				DownloadUtil.getInstance().startDownloadImg(mHandler,info.musiccode,info.image);
			}
		}).start();
	}

	private void shareToSystem() {
		// Builds the same link as the Weibo text, without the @ mention. The activity finishes
		// right after the chooser opens.
		String text = info.singername + " - " + info.musicname + " (来自示例音乐) " + SHARE_URL + user.sid + "/" + info.musiccode;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_SUBJECT, "标题");
		intent.setType("text/plain");
		Intent chooser = Intent.createChooser(intent, "分享");
		startActivity(chooser);
		finish();
	}

	/**
	 * Called from mHandler with the cover path, where an empty path means there is no cover.
	 * weixinurl must already be set, which shareToWX does before it starts the download.
	 */
	public void sendToWX(final String path) {
		DialogUtil.cancelLoadingDialog();
		// 初始化一个WXMusicObject对象
		WXMusicObject mus = new WXMusicObject();
		mus.musicDataUrl = weixinurl;
		mus.musicUrl = SHARE_URL + user.sid + "/" + info.musiccode;

		// 用WXMusicObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = mus;
		msg.title = info.musicname;
		msg.description = info.singername;
		Bitmap thumb = null;
		// 没有封面图片时使用应用图标
		if (path.equals("")) {
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
		}else{
			thumb = ImageUtil.readBitmapAutoSize(new File(path), 100, 100);
		}
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current time gives each request its own transaction id.
		req.transaction = "music" + System.currentTimeMillis(); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// Carries the value passed to shareToWX, 1 for moments and 0 for a chat.
		req.scene = weixintype;

		wxApi.sendReq(req);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the activity result to the Weibo single-sign-on handler, but only when one
		// exists, so an auth started by showWeibo can finish.
		if (SinaWeiboHelper.mSsoHandler != null) {
			SinaWeiboHelper.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * The only launcher that sets the static user and info, and it must run before the activity
	 * starts. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
	 * context.
	 */
	public static void jumpShare(int type, UserInfo shareUser, ActivityInfo shareInfo) {
		user = shareUser;
		info = shareInfo;

		Intent intent = new Intent();
		intent.putExtra(TYPE_OPERATE, type);
		intent.setClass(CytarenApplication.getContext(), ShareDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CytarenApplication.getContext().startActivity(intent);
	}

}

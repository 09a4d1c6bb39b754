/*
 * Shows one user's private scene: a header with that user's avatar, cover, gender, badge, name and
 * introduction, above a list of entries fetched twenty at a time. Work runs by obtain type: -1
 * reloads from the first page, 1 appends the next page, 6 renames the scene and 8 deletes it. For
 * each type, obtainStart sets the loading flags, obtainData fetches or sends, and obtainEnd
 * updates the views. The canLoading and isLoading flags, pageIndex and the footer together gate
 * scroll-triggered paging. The header play button and onMediaProgressChanged share isBigPause and
 * the MediaManage state to decide which entry shows as playing.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.adapter.detail.AdapterScenePrivate;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.model.util.ImageUtil;
import com.cytaren.app.view.path.PathListView;

import java.util.HashMap;
import java.util.List;

/**
 * Handles the header buttons, list taps and scrolling itself, and receives the obtain steps and
 * refresh broadcasts through the BaseFragment overrides.
 */
public class FragmentScenePrivate extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

	private PathListView pathHome;
	private View viewHeader, viewFooter;
	private ImageView imageBackground, imageIcon, imageGender, imageVip,
			imageEdit, imagePlaySmall;
	private FrameLayout frameVip;
	private TextView textName, textIntroduce, textMore;
	private ProgressBar progressMore;
	/**
	 * lastVisibleIndex is the list position of the last visible row, including header and footer,
	 * and is updated on every onScroll.
	 */
	private int sid, stype, lastVisibleIndex;
	private String scenename;
	private ImageDownloader imageDownloader;
	private Bitmap iconBitmap, coverBitmap;
	private AdapterScenePrivate adapterScenePrivate;
	private UserInfo info;
	/**
	 * infoList holds every entry loaded so far. infoTempList holds only the latest page until
	 * obtainEnd appends it.
	 */
	private List<ActivityInfo> infoList, infoTempList;
	/**
	 * The next page to request. It is reset to 0 on a refresh and incremented after every fetch,
	 * whether or not the fetch returned data.
	 */
	private int pageIndex;
	private final int PAGE_ROWS = 20;
	/**
	 * canLoading is true only after a full page arrived. isLoading is true while a page is being
	 * fetched. isSuccess carries the edit or delete result from obtainData to obtainEnd.
	 */
	private boolean isLoading, canLoading, isSuccess;
	private String sceneName;

	/**
	 * Set when the header button pauses playback, so onMediaProgressChanged stops redrawing the
	 * playing highlight until MediaManage.playstate reads 1 again.
	 */
	private boolean isBigPause = false;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.common_path, null);
	}

	@Override
	public void viewBindId(View parentView) {
		pathHome = (PathListView) parentView.findViewById(R.id.common_path_main);
		viewHeader = LayoutInflater.from(getActivity()).inflate(
				R.layout.detail_sceneprivate_item_header, null);
		imageBackground = (ImageView) viewHeader
				.findViewById(R.id.sceneheaderitem_image_background);
		imageIcon = (ImageView) viewHeader
				.findViewById(R.id.sceneheaderitem_image_icon);
		imageGender = (ImageView) viewHeader
				.findViewById(R.id.sceneheaderitem_image_gender);
		imageVip = (ImageView) viewHeader
				.findViewById(R.id.sceneheaderitem_image_vip);
		imageEdit = (ImageView) viewHeader
				.findViewById(R.id.sceneheaderitem_image_edit);
		imagePlaySmall = (ImageView) viewHeader
				.findViewById(R.id.sceneheaderitem_image_playsmall);
		frameVip = (FrameLayout) viewHeader
				.findViewById(R.id.sceneheaderitem_frame_vip);
		textName = (TextView) viewHeader
				.findViewById(R.id.sceneheaderitem_text_name);
		textIntroduce = (TextView) viewHeader
				.findViewById(R.id.sceneheaderitem_text_introduce);

		viewFooter = LayoutInflater.from(getActivity()).inflate(
				R.layout.pulldown_footer, null);
		textMore = (TextView) viewFooter.findViewById(R.id.pulldown_footer_text);
		progressMore = (ProgressBar) viewFooter
				.findViewById(R.id.pulldown_footer_loading);
	}

	@Override
	public void viewBindListener() {
		imageEdit.setOnClickListener(this);
		imagePlaySmall.setOnClickListener(this);
		pathHome.setOnItemClickListener(this);
		pathHome.setOnItemLongClickListener(this);
		pathHome.setOnScrollListener(this);
	}

	@Override
	public void resourcesInit(Bundle bundle) {
		// Every value arrives as a string, so a missing or non-numeric sceneid, scenetype, uid,
		// usertype or gender makes parseInt throw. jumpFragmentScenePrivate writes all of these
		// keys.
		sid = Integer.parseInt(bundle.getString("sceneid"));
		scenename = bundle.getString("scenename");
		stype = Integer.parseInt(bundle.getString("scenetype"));

		int uid = Integer.parseInt(bundle.getString("uid"));
		// When the scene belongs to the logged-in user, the shared Constants.userInfo object is
		// reused. Any other owner is rebuilt from the bundle fields.
		if (Constants.userInfo != null && Constants.userInfo.sid == uid) {
			info = Constants.userInfo;
		} else {
			info = new UserInfo();
			info.sid = uid;
			info.name = bundle.getString("name");
			info.avatar = bundle.getString("avatar");
			info.usercover = bundle.getString("cover");
			info.verified_prof = bundle.getString("prof");
			info.type = Integer.parseInt(bundle.getString("usertype"));
			info.gender = Integer.parseInt(bundle.getString("gender"));
		}

		imageDownloader = new ImageDownloader(getActivity());
		// These bitmaps let initUser draw the header before the refresh in obtainData downloads
		// fresh copies.
		iconBitmap = imageDownloader.getIcon(info.avatar);
		coverBitmap = imageDownloader.getCover(info.usercover);
	}

	@Override
	public void viewInit(LayoutInflater inflater) {

		int uid = Constants.userInfo != null ? Constants.userInfo.sid : 0;
		// A logged-out viewer counts as uid 0. The edit button appears only when the viewer owns
		// the scene and the scene type is 96.
		if (uid == info.sid && stype == 96)
			imageEdit.setVisibility(View.VISIBLE);
		else
			imageEdit.setVisibility(View.GONE);

		imagePlaySmall.setVisibility(View.VISIBLE);

		if (getActivity() instanceof DetailActivity)
			((DetailActivity) getActivity()).textTitle.setText(scenename);

		initUser();

		pathHome.setHeadView(viewHeader, imageBackground);
		// Tells the adapter whether the viewer is the scene's owner.
		adapterScenePrivate = new AdapterScenePrivate(inflater, uid == info.sid);
		pathHome.setAdapter(adapterScenePrivate);
	}

	@Override
	public void resourcesRecycle() {
		// Recycling frees the pixel memory. Nulling the field afterwards stops a recycled bitmap
		// from being drawn or recycled a second time.
		if (iconBitmap != null) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if (coverBitmap != null) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}

	@Override
	public void obtainRefresh(int refreshType, Bundle data) {
		// Each of the three broadcasts reloads from page 0, and only while the player is in
		// scene-private mode. Add and delete also require that the viewer owns this scene, while a
		// blacklist change only requires a logged-in user.
		if (refreshType == ActivityUtil.REFRESH_TYPE_MUSICDELETE) {
			if (Constants.userInfo != null
					&& Constants.userInfo.sid == info.sid
					&& MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_SCENEPRIVATE) {
				submitData(-1, false, null);
			}
		} else if (refreshType == ActivityUtil.REFRESH_TYPE_MUSICADD) {
			if (Constants.userInfo != null
					&& Constants.userInfo.sid == info.sid
					&& MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_SCENEPRIVATE) {
				submitData(-1, false, null);
			}
		} else if (refreshType == ActivityUtil.REFRESH_TYPE_MUSICBLACK) {
			if (Constants.userInfo != null
					&& MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_SCENEPRIVATE) {
				submitData(-1, false, null);
			}
		}
	}

	@Override
	public void obtainStart(int obtainType) {
		// A refresh starts again from page 0 and empties the adapter first. The footer is added
		// again here because setFooter(false) removes it; it is removed first so that a footer
		// still attached after a full page is not added twice.
		if (obtainType == -1) {
			canLoading = false;
			isLoading = true;
			pageIndex = 0;

			infoList = null;
			adapterScenePrivate.setInfoList(infoList);
			pathHome.removeFooterView(viewFooter);
			pathHome.addFooterView(viewFooter);
			textMore.setText("加载中...");
			progressMore.setVisibility(View.VISIBLE);
		} else if (obtainType == 1) {
			canLoading = false;
			isLoading = true;

			textMore.setText("加载中...");
			progressMore.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void obtainData(int obtainType) {
		if (obtainType == -1) {
			// A refresh requests page 0 and leaves pageIndex at 1. The following scroll loads then
			// request pages 1, 2 and so on.
			infoList = WebObtain.getPrivateDynamic(pageIndex, PAGE_ROWS, sid,
					stype, info.sid);
			pageIndex++;

			iconBitmap = imageDownloader.downloadIcon(info.avatar);
			coverBitmap = imageDownloader.downloadCover(info.usercover);

		} else if (obtainType == 1) {
			// Fetched into a separate list so that the entries already shown stay intact until
			// obtainEnd merges them.
			infoTempList = WebObtain.getPrivateDynamic(pageIndex, PAGE_ROWS,
					sid, stype, info.sid);
			pageIndex++;
		} else if (obtainType == 6) {
			// Sends the name that the sceneEdit dialog stored in sceneName.
			isSuccess = WebOperate.getSceneEdit(sid, sceneName);
		} else if (obtainType == 8) {
			isSuccess = WebOperate.getSceneDelete(info.sid, info.auth_token, sid);
		}
	}

	@Override
	public void obtainEnd(int obtainType) {
		if (obtainType == -1) {
			// A failed download keeps the default icon and cover, as initUser shows them.
			ImageUtil.showIconAndCover(imageIcon, iconBitmap, imageBackground, coverBitmap);
			imagePlaySmall
					.setVisibility(infoList != null && infoList.size() != 0 ? View.VISIBLE
							: View.GONE);

			// A full page suggests more may follow. For example, 20 rows keep the footer showing
			// "更多", while 7 rows remove it. When exactly 20 rows were the last ones, the next
			// fetch returns fewer and the footer is removed then.
			if (infoList != null && infoList.size() >= PAGE_ROWS) {
				setFooter(true);
			} else {
				setFooter(false);
			}

			adapterScenePrivate.setInfoList(infoList);
			onMediaProgressChanged();

		} else if (obtainType == 1) {
			if (infoTempList != null && infoTempList.size() >= PAGE_ROWS) {
				setFooter(true);
			} else {
				setFooter(false);
			}

			// infoList is non-null here, because a page 1 load can only start after a refresh left
			// the footer in place, which needs infoList to hold at least PAGE_ROWS entries.
			if (infoTempList != null)
				for (int i = 0; i < infoTempList.size(); i++) {
					infoList.add(infoTempList.get(i));
				}

			adapterScenePrivate.setInfoList(infoList);
			// Re-runs the highlight check so that the playing entry is marked even when it arrived
			// on the new page.
			onMediaProgressChanged();

		} else if (obtainType == 6) {
			if (isSuccess) {
				// On success this updates the local database and renames each playlist item when
				// the current item belongs to this scene. It then broadcasts the scene change and
				// closes the activity.
				DatabaseUtil.editScene(getActivity(), info.sid, sid, sceneName);
				Toast.makeText(getActivity(), "场景修改成功!", Toast.LENGTH_SHORT).show();
				if (MediaManage.playItem != null
						&& MediaManage.playItem.sceneid == sid) {
					for (int i = 0; i < MediaManage.playList.size(); i++) {
						MediaManage.playList.get(i).objectText = sceneName;
						MediaManage.playList.get(i).scenename = sceneName;
					}
				}
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_SCENECHANGE, null);
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), "场景修改失败!", Toast.LENGTH_SHORT).show();
			}
		} else if (obtainType == 8) {
			if (isSuccess) {
				// Deletion mirrors the edit path: it updates the local database, broadcasts the
				// scene change and closes the activity. A failure only shows a toast.
				DatabaseUtil.delteSceneBySid(getActivity(), info.sid, sid);
				Toast.makeText(getActivity(), "场景删除成功!", Toast.LENGTH_SHORT)
						.show();
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_SCENECHANGE, null);
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), "场景删除失败!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sceneheaderitem_image_edit:
			showOperateDialog();
			break;
		case R.id.sceneheaderitem_image_playsmall:
			if (info == null) {
				LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
			} else if (infoList != null && infoList.size() > 0) {
				// When the adapter shows nothing playing, playback starts from entry 0. Otherwise
				// the highlight is cleared and isBigPause is set, and MediaManage.play() is called
				// only when playstate is 1.
				if (!adapterScenePrivate.isPlaying()) {
					isBigPause = false;
					playMusic(0);
				} else {
					imagePlaySmall
							.setImageResource(R.drawable.item_viewheader_small_gray_playbtn);
					adapterScenePrivate.playing(false, -1);
					isBigPause = true;
					if (MediaManage.playstate == 1)
						MediaManage.play();
				}
			} else {
				Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and position 1 opens search. Entries start at position 2, so
		// position 2 plays entry 0. The footer after the last entry plays nothing.
		if (position == 0 || view == viewFooter) {

		} else if (position == 1) {
			FragmentSearch.jumpFragmentSearch(getActivity(), sid, scenename);
		} else {
			playMusic(position - 2);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning false leaves the long press unconsumed, so it has no effect of its own.
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with firstVisibleItem 10 and 6 visible rows, lastVisibleIndex is 15.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With one header, the footer sits at position getCount() + 1. The next page is therefore
		// requested only when scrolling stops with the footer visible, a full page came last and
		// no fetch is running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapterScenePrivate.getCount() + 1
				&& canLoading && !isLoading) {
			submitData(1, false, null);
		}
	}

	/**
	 * Both branches clear isLoading. true keeps the footer as a "更多" prompt without the spinner
	 * and re-enables scroll paging. false removes the footer and disables paging.
	 */
	private void setFooter(boolean isMore) {
		if (isMore) {
			canLoading = true;
			isLoading = false;
			textMore.setText("更多");
			progressMore.setVisibility(View.GONE);
		} else {
			canLoading = false;
			isLoading = false;
			pathHome.removeFooterView(viewFooter);
		}
	}

	private void initUser() {
		imageGender.setVisibility(View.VISIBLE);
		// Gender 0 selects the first icon and any other value the second. Type 2 selects the red
		// badge, other types the blue one, and type 0 hides the badge frame.
		imageGender.setImageResource(info.gender == 0 ? R.drawable.user_sex_man
				: R.drawable.user_sex_woman);
		imageVip.setImageResource(info.type == 2 ? R.drawable.user_redv
				: R.drawable.user_bluev);
		frameVip.setVisibility(info.type == 0 ? View.GONE : View.VISIBLE);
		textName.setText(info.name);
		// A null introduction leaves the layout's own text in place.
		if (info.verified_prof != null)
			textIntroduce.setText(info.verified_prof);
		ImageUtil.showIconAndCover(imageIcon, iconBitmap, imageBackground, coverBitmap);
	}

	/**
	 * Builds the string map that resourcesInit parses. Numbers go through String.valueOf so that
	 * parseInt can read them back.
	 */
	public static void jumpFragmentScenePrivate(Activity activity, UserInfo info,
			int type, int sceneid, String scenename) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("sceneid", String.valueOf(sceneid));
		data.put("scenename", scenename);
		data.put("scenetype", String.valueOf(type));

		data.put("uid", String.valueOf(info.sid));
		data.put("name", info.name);
		data.put("avatar", info.avatar);
		data.put("cover", info.usercover);
		data.put("prof", info.verified_prof);
		data.put("usertype", String.valueOf(info.type));
		data.put("gender", String.valueOf(info.gender));

		ActivityUtil.jumpDetail(activity, ActivityUtil.FRAGMENT_TYPE_SCENEPRIVATE, data);
	}

	private void playMusic(int position) {
		// Hands the whole loaded list to the player, starting at the tapped entry, then opens the
		// player screen.
		MediaManage.play(Constants.PLAYER_TYPE_SCENEPRIVATE, infoList, position);
		ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
	}

	@Override
	protected void onMediaProgressChanged() {
		// Once playback runs again, the header pause no longer holds and the highlight is drawn as
		// usual.
		if (isBigPause && MediaManage.playstate == 1)
			isBigPause = false;
		if (!isBigPause) {
			boolean isExist = false;
			// An entry is highlighted only when the playing item comes from scene-private mode
			// with this user as subject and this scene as sceneid. The entry is found by actid,
			// and entry i goes to the adapter as i + 1. Example: an actid matching entry 3 calls
			// playing(true, 4).
			if (infoList != null && infoList.size() > 0
					&& MediaManage.playItem != null
					&& MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_SCENEPRIVATE
					&& info.sid == MediaManage.playItem.subject
					&& sid == MediaManage.playItem.sceneid) {
				String actid = MediaManage.playItem.actid;
				for (int i = 0; i < infoList.size(); i++) {
					if (actid.equals(infoList.get(i).actid)) {
						imagePlaySmall
								.setImageResource(R.drawable.item_viewheader_small_blue_playbtn);
						adapterScenePrivate.playing(true, i + 1);
						isExist = true;
						break;
					}
				}
			}
			if (!isExist) {
				imagePlaySmall
						.setImageResource(R.drawable.item_viewheader_small_gray_playbtn);
				adapterScenePrivate.playing(false, -1);
			}
		}
	}

	/**
	 * Offered only to the owner through the edit button. Edit opens the rename dialog and delete
	 * opens a confirmation.
	 */
	public void showOperateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请选择操作");
		builder.setPositiveButton("编辑", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sceneEdit();
			}
		});

		builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sceneDelete();
			}
		});
		builder.create();
		builder.show();
	}

	public void sceneEdit() {
		final View nameView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_name, null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle("请填写场景名称")
                        .setView(nameView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						final EditText editName = (EditText)nameView.findViewById(R.id.name_edit_name);
                        sceneName = editName.getText().toString();
						// The name must hold 1 to 20 chars, counted as Java string length. Either
						// failure shows a toast and sends nothing.
						if (sceneName.length() == 0) {
							Toast.makeText(getActivity(), "场景名称未填写!", Toast.LENGTH_SHORT).show();
						} else if (sceneName.length() > 20) {
							Toast.makeText(getActivity(), "场景名称不能超过20个字!",Toast.LENGTH_SHORT).show();
						} else {
                            Constants.inputMethodManager.hideSoftInputFromWindow(editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							// The keyboard is hidden first, then type 6 is submitted with a
							// progress message so that obtainData sends the rename.
							submitData(6, true, "正在修改");
						}
					}
				});
		alertDialog.create().show();
	}

	public void sceneDelete() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle("是否确认删除?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only after this confirmation, as type 8. Cancel just
						// closes the dialog.
						submitData(8, true, "正在删除");
					}
				}).setNegativeButton("取消", null);
		alertDialog.create().show();
	}
}

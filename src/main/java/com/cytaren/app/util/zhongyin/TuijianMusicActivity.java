/*
 * Screen that lists 25 tracks built from three parallel arrays, where the row position indexes the
 * title, name and music number together. Tapping a row attaches handlers to that row's images. Its
 * cailing image opens a three-button dialog whose 试听 button streams the track through
 * MediaPlayerUtil, and its lingsheng image opens one that logs the music number. A static Handler
 * turns download message codes into toasts, and an audio-focus listener releases the player or
 * replays the last URL. The back button leaves the screen.
 */
package com.cytaren.app.util.zhongyin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TuijianMusicActivity extends Activity implements View.OnClickListener{
    private static ArrayList<ActivityInfo> list = new ArrayList<ActivityInfo>();
	private ImageView bao1_img, bao2_img, bao3_img, bao4_img, bao5_img,
			bao6_img, banner;
	private TextView xt_title;
	private static final int DOWNLOAD_START = 110, DOWNLOAD_SUCCESS = 111, DOWNLOAD_FAILED = 112, TO4 = 113,
			TO5 = 114;
	private Button bt_back;
	private static String url = null;
	@SuppressWarnings("unused")
	private AudioManager audioManager;
	private ListView listView;
	private Context context=this;
	/**
	 * The music, name and music_no arrays must keep the same length and order. onCreate loops over
	 * music.length and reads name[i], and the click handlers read music_no[position] and
	 * music[position].
	 */
	String[] music={"就这样吧","情书4","闷酒","单打独豆","旧人礼堂","原来我们都变了模样",
			"只要你过得比我开心","可以梦想","等不来的你","我一直在","95之尊","即将破晓","我是吃货不是胖纸","谁在意呢","99号弄堂",
			"微微心动","可惜你看不见","母乳爱","这样你还爱我吗","自虐","雨滴玫瑰","扫灭蛮夷定河山（豫剧）","劝我在家少在外（晋剧）","但愿我主把兵排（豫剧）","日头落西山（晋剧）"};
	String[] name={"熊胡杰","诶姆","邓育彬","熊胡杰","熊胡杰","熊胡杰","熊胡杰","刘家昱等群星",
			"夏后","夏后","夏后","夏后","陈绍康","夏后+W","夏后","夏后+JKai","邓育彬","徐靓","A Mei",
			"A Mei","苏子扬","侯变芳","姜技云","侯变芳","姜技云"};
	String[] music_no={"60081602675","60081602674","60081602673",
			"60081602672","60081602671","60081602669","60081602668","60081602646",
			"60081602656","60081602655","60081602654","60081602653","60081602652",
			"60081602667","60081602645","60081602644","60081602643","60081602642",
			"60084500130","60084500129","60070400461","60069801566","60069801530",
			"60069801584","60069801592"};
	
	private boolean init ;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_tuijian_music);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		this.setTitle("");
		this.initHandler();
		// checkCMMS returns false for every context, so init is false after onCreate.
		this.init = checkCMMS(this);
		listView=(ListView) findViewById(R.id.list);
		bt_back=(Button) findViewById(R.id.back_bt);
		bt_back.setOnClickListener(this);
		List<HashMap<String, String>> data=new ArrayList<HashMap<String,String>>();
		for(int i=0;i<music.length;i++){
			HashMap<String, String> hm=new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		
		// Each HashMap's "music" and "name" keys fill music_tv and name_tv in item_music, in the
		// order of the two arrays.
		SimpleAdapter simpleAdapter=new SimpleAdapter(this,data,R.layout.item_music,new String[]{"music","name"},new int[]{R.id.music_tv,R.id.name_tv});
		listView.setAdapter(simpleAdapter);
		
		// The image listeners are set only inside this row-click handler, so a row's images
		// respond only after that row has been tapped once.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// The images look up their row's position when tapped, since a row view is reused
				// for other tracks as the list scrolls.
				ImageView cailing_img=(ImageView) arg1.findViewById(R.id.cailing_img);
				ImageView quanqu_img=(ImageView) arg1.findViewById(R.id.quanqu_img);
				ImageView lingsheng_img=(ImageView) arg1.findViewById(R.id.lingsheng_img);
				
				cailing_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Example: a tap on the third row gives position 2, which selects
						// music_no[2] and music[2].
						final int position = listView.getPositionForView(v);
						System.out.println("arg2"+position);
						showParameterDialogs("试听/订购彩铃",music_no[position], new ParameterCallbacks(){

							@Override
							public void callback(String musicId, int flag) {
								// 试听：从铃音服务器播放本曲
								if (flag == 0) {
									// Only flag 0, from the 试听 button, plays anything; flag 1 from
									// 确认 is ignored. The URL goes into the static url field so the
									// audio-focus listener can replay it.
									url = "http://media.example/" + Uri.encode(music[position]) + ".mp3";
									MediaPlayerUtil.musicPlay(url);
								}
							}
									});

					}
				});
				quanqu_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
				lingsheng_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Both dialog buttons reach this callback, which only logs the music
						// number whatever the flag.
						showParameterDialogs("试听/下载振铃",music_no[listView.getPositionForView(v)], new ParameterCallbacks() {
							@Override
							public void callback(String musicId, int flag) {
								Log.i("TAG", "musicId = "+musicId);
							}
						});
					}
				});
			}
		});
		
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The else branch sets BLOCK and then BEFORE, so FOCUS_BEFORE_DESCENDANTS is the
				// value left in effect.
				if ( parent.getDescendantFocusability() == 0 )
				{
				 parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}
				else
				{
				 parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				 parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS) ;
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				
			}
		});
		
	}
	@SuppressWarnings("deprecation")
	void showParameterDialog(String title, final String music_no,
			final ParameterCallback callback) {
		// A two-button form of showParameterDialogs whose single-argument callback runs only on
		// confirm.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage("是否要" + title + "？点击确定查看详细信息")
				.setNegativeButton("取消", null)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.callback(music_no);
						}
					}
				}).show();
	}
	
	@SuppressWarnings("deprecation")
	void showParameterDialogs(String title,final String music_no,final ParameterCallbacks callback){
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage("是否要" + title + "？点击确定查看详细信息")
		.setNegativeButton("取消", null)
		.setNeutralButton("试听", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.callback(music_no,0);
				}
			}
		})
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.callback(music_no,1);
				}
			}
		}).show();
	}
	
	

	/**
	 * flag is 0 or 1, as set by showParameterDialogs.
	 */
	interface ParameterCallbacks {
		void callback(String musicId,int flag);
	}
	
	interface ParameterCallback {
		void callback(String musicId);
	}

	/**
	 * Static, so each onCreate replaces the handler with one that captures the newest activity
	 * instance.
	 */
	private static Handler handler;

	private void initHandler() {
		// Overriding dispatchMessage routes every message through this switch, bypassing
		// handleMessage and posted Runnables. TO4, TO5 and any
		// other codes are ignored.
		handler = new Handler() {
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD_START:
					Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_LONG).show();
					break;
				case DOWNLOAD_SUCCESS:
					Toast.makeText(getApplicationContext(), "下载成功！请在"
							+ Download.downloadPath + "中查看！", Toast.LENGTH_LONG).show();
					break;
				case DOWNLOAD_FAILED:
					Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * On loss the shared player is released. On gain, musicPlay builds a new player and replays
	 * the last URL stored by the 试听 button.
	 */
	private AudioManager.OnAudioFocusChangeListener audioChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int change) {
			switch (change) {
			case AudioManager.AUDIOFOCUS_LOSS:
				MediaPlayerUtil.release();
				Toast.makeText(getApplicationContext(), "失去音频焦点", Toast.LENGTH_LONG).show();
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				Toast.makeText(getApplicationContext(), "成功获得焦点", Toast.LENGTH_LONG).show();
				MediaPlayerUtil.musicPlay(TuijianMusicActivity.url);
				break;
			case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
				Toast.makeText(getApplicationContext(), "没有获得音频焦点", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private static ActivityInfo ringtoneInfo = new ActivityInfo();

	/**
	 * Returns false for every context.
	 */
	private boolean checkCMMS(Context context) {
			return false;
	}
	
	@Override
	public void onClick(View v) {
		// The back button finishes through the default back handling; other view ids are ignored.
		switch (v.getId()) {
		case R.id.back_bt:
			super.onBackPressed();
			break;

		default:
			break;
		}
	}
}

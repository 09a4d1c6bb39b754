/*
 * Draws song lyrics centered in a TextView, with the line for the current play time highlighted in
 * the middle and neighbouring lines spaced above and below. What is drawn depends on the shared
 * MediaManage.lrcstate: 1 shows a no-lyrics message, 3 draws the parsed lines, and any other value
 * shows a loading message. Callers drive it through refresh with the play position in seconds as a
 * string; refresh loads and parses the current song's lrc file when needed, otherwise moves
 * currentIndex to the line for that time. Parsing turns each line's time tags into one-entry maps
 * from seconds to text, sorted by time.
 */
package com.cytaren.app.view.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.load.file.DownloadUtil;
import com.cytaren.app.model.util.FileUtil;
import com.cytaren.app.model.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 歌词显示View
 */
public class LrcView extends TextView {

	private Paint mPaint;
	private Paint mPathPaint;
	private float mX;
	private float mY;
	private float middleY;
	/**
	 * Static line spacing, so each init overwrites it with 32sp in pixels for every LrcView.
	 */
	private static int DY = 40;
	/**
	 * Scratch list for one lyric line: its time tags followed by its text, cleared after each
	 * line.
	 */
	private ArrayList<String> tempArrayList;
	/**
	 * One-entry maps from a seconds string to lyric text, sorted by ascending time after loading.
	 */
	private ArrayList<HashMap<String, String>> arrayItemList;
	private int currentIndex;

	public LrcView(Context context) {
		super(context);
		init(context);
	}

	public LrcView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public LrcView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context);
	}

	/**
	 * 绘制View
	 */
	@Override
	public void onDraw(Canvas canvas) {
		try {
			Paint p = mPaint;
			Paint p2 = mPathPaint;
			p.setTextAlign(Paint.Align.CENTER);
			p2.setTextAlign(Paint.Align.CENTER);
			if (MediaManage.lrcstate == 1) {// 异常
				canvas.drawText("暂无歌词", mX, middleY, p);
			} else if (MediaManage.lrcstate == 3) {
				if (arrayItemList.size() == 0) {
					return;
				}
				HashMap<String, String> dic = arrayItemList.get(currentIndex);
				String temp = dic.keySet().iterator().next();
				canvas.drawText(dic.get(temp), mX, middleY, p2);
				float tempY = middleY;
				// Earlier lines go upward one DY at a time and stop once past the top edge; the
				// next loop does the same downward until it passes the view height.
				for (int i = currentIndex - 1; i >= 0; i--) {
					tempY -= DY;
					if (tempY < 0) {
						break;
					}
					HashMap<String, String> dic1 = arrayItemList.get(i);
					String temp1 = dic1.keySet().iterator().next();
					canvas.drawText(dic1.get(temp1), mX, tempY, p);
				}
				tempY = middleY;
				for (int i = currentIndex + 1; i < arrayItemList.size(); i++) {
					tempY += DY;
					if (tempY > mY) {
						break;
					}
					HashMap<String, String> dic1 = arrayItemList.get(i);
					String temp1 = dic1.keySet().iterator().next();
					canvas.drawText(dic1.get(temp1), mX, tempY, p);
				}
			} else {
				canvas.drawText("歌词正在加载", mX, middleY, p);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		currentIndex = 0;
		DY = (int) StringUtils.sp2px(context, 32);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(StringUtils.sp2px(context, 18));
		mPaint.setColor(getResources().getColor(R.color.text_white));
		mPaint.setTypeface(Typeface.SERIF);
		mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(getResources().getColor(R.color.text_blue));
		mPathPaint.setTextSize(StringUtils.sp2px(context, 18));
		mPathPaint.setTypeface(Typeface.SANS_SERIF);
	}

	/**
	 * 刷新
	 */
	public void refresh(String currentPlaySecond) {
		// Loading sets lrcstate to 3 or 1, so later refreshes take the seek branch or stop
		// reloading. A view made after the load (a reopened player) holds no lines of its own
		// and loads them too.
		if (MediaManage.lrcstate == 2 || MediaManage.lrcstate == 3
				&& (arrayItemList == null || arrayItemList.isEmpty())) {// 加载歌词
			String filePath = DownloadUtil.getInstance().getPath(MediaManage.playItem.musiccode,
					"lrc");
			initLrc(filePath);
		} else if (MediaManage.lrcstate == 3) {// 正常状态
			try {
				// A non-numeric time string throws while parsing; the error is printed and the
				// current line stays as it was.
				int index = currentPlayIndex(currentPlaySecond);
				if (index != currentIndex) {
					currentIndex = index;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Redraws in every state, so the loading and no-lyrics messages also appear.
		invalidate();
	}

	/**
	 * 加载歌词
	 */
	private boolean initLrc(String filePath) {
		try {
			currentIndex = 0;
			if (tempArrayList == null) {
				tempArrayList = new ArrayList<String>();
			} else {
				tempArrayList.clear();
			}
			if (arrayItemList == null) {
				arrayItemList = new ArrayList<HashMap<String, String>>();
			} else {
				arrayItemList.clear();
			}
			String lrc = FileUtil
					.readTxtFile(DownloadUtil.getInstance().getPath(
							MediaManage.playItem.musiccode, "lrc"));
			String[] lines = lrc.split("\n");
			// Empty lines are skipped; each other line is split into tags and text and turned into
			// entries before the next line is read.
			for (int i = 0; i < lines.length; i++) {
				String str = lines[i];
				if (str == null || str.length() <= 0) {
					continue;
				} else {
					parseLrcLine(str);
					parseTempArray(tempArrayList);
				}
			}
			sortAllItem(arrayItemList);
			// Any parsed entry marks lyrics as ready (3); none, or any exception below, marks them
			// unavailable (1) with both lists emptied.
			if (arrayItemList.size() > 0) {
				MediaManage.lrcstate = 3;
				return true;
			} else {
				MediaManage.lrcstate = 1;
				currentIndex = 0;
				tempArrayList.clear();
				arrayItemList.clear();
				return false;
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
				MediaManage.lrcstate = 1;
				currentIndex = 0;
				tempArrayList.clear();
				arrayItemList.clear();
				return false;
			} catch (Exception e1) {
			}
		}
		return false;
	}

	/**
	 * 结构化一句歌词
	 */
	private String parseLrcLine(String sourceLineText) {
		// 如果字符串非空
		if (sourceLineText != null && sourceLineText.length() > 0) {
			// Peels off one bracketed prefix per call and recurses on the rest:
			// "[00:12.50][01:02.00]Hello" adds "[00:12.50]", "[01:02.00]", then "Hello".
			int index = sourceLineText.indexOf("]");
			if (index > 0) {
				String timeText = sourceLineText.substring(0, index + 1);
				String restText = sourceLineText.substring(index + 1);
				if (timeText != null && timeText.length() > 0) {
					tempArrayList.add(timeText);
				}
				if (restText != null) {
					parseLrcLine(restText);
				}
			} else {
				tempArrayList.add(sourceLineText);
			}
		}
		return "";
	}

	/**
	 * 解析数组
	 */
	private void parseTempArray(ArrayList<String> tempArray) {
		if (tempArray == null || tempArray.size() <= 0) {
			return;
		}
		// 取数组最后一个
		String value = tempArray.get(tempArray.size() - 1);
		if (value != null) {
			// A last element with a bracket after its first character is not plain text, so the
			// whole line is dropped.
			if (value.indexOf("[") > 0 && value.indexOf("]") > 0) {
				tempArray.clear();
				return;
			}
		} else {
			tempArray.clear();
			return;
		}
		// Every element but the last is a time tag paired with the last element's text, so "Hello"
		// with two tags yields {"12.5": "Hello"} and {"62.0": "Hello"}.
		for (int i = 0; i < tempArray.size() - 1; i++) {
			HashMap<String, String> dic = new HashMap<String, String>();
			String lrcTime = tempArray.get(i);
			String lrcSecond = timeToSecond(lrcTime);
			dic.put(lrcSecond, value);
			arrayItemList.add(dic);
		}
		tempArrayList.clear();
	}

	/**
	 * 排序
	 */
	private void sortAllItem(ArrayList<HashMap<String, String>> array) {
		if (array == null || array.size() <= 0) {
			return;
		}
		// Pairwise exchange sort on the parsed seconds, ascending; it reads only each map's first
		// key.
		for (int i = 0; i < array.size() - 1; i++) {
			for (int j = i + 1; j < array.size(); j++) {
				HashMap<String, String> dic1 = array.get(i);
				HashMap<String, String> dic2 = array.get(j);
				if (dic1 == null || dic1 == null) {
					continue;
				}
				String strSecond1 = dic1.keySet().iterator().next();
				String strSecond2 = dic2.keySet().iterator().next();
				float secondFloat1 = Float.parseFloat(strSecond1);
				float secondFloat2 = Float.parseFloat(strSecond2);
				// 这里可以按照大小来排序
				if (secondFloat1 > secondFloat2) {// 从小到大的顺序
					array.set(i, dic2);
					array.set(j, dic1);
				}
			}
		}
	}

	/**
	 * 格式化时间
	 */
	private String timeToSecond(String formatTime) {
		String result = "";
		if (formatTime != null && formatTime.length() > 0) {
			if (formatTime.indexOf("[") <= 0 && formatTime.indexOf("]") <= 0
					&& formatTime.indexOf("]") >= 7) {
				result = "";
			} else {
				try {
					// Fixed positions read "[mm:ss.xx]": "[01:02.50]" gives 1 * 60 + 2.5 = 62.5,
					// returned as "62.5"; a tag too short or not numeric there becomes "0.000000".
					String minString = formatTime.substring(1, 3);
					String secString = formatTime.substring(4, 9);
					float finishSecond = Float.parseFloat(minString) * 60
							+ Float.parseFloat(secString);
					result = finishSecond + "";
				} catch (Exception e) {
					e.printStackTrace();
					result = "0.000000";
				}
			}
		}
		return result;
	}

	/**
	 * 计算最新的坐标
	 */
	private int currentPlayIndex(String currentPlaySecond) {
		int result = 0;
		if (currentPlaySecond == null || currentPlaySecond.length() <= 0) {
			return result;
		}
		int index;
		// Times 0.0, 5.2 and 10.0 with position "7" stop the scan at index 2 and return 1; a
		// position past every time returns the last index.
		for (index = 0; index < arrayItemList.size(); index++) {
			HashMap<String, String> dic = arrayItemList.get(index);
			if (dic != null) {
				String strSecond = dic.keySet().iterator().next();
				float fValue = Float.parseFloat(strSecond);
				if (fValue > Float.parseFloat(currentPlaySecond)) {
					break;
				}
			}
		}
		// 当前行是第一个尚未到达的时间之前的一行
		if (index != 0) {
			result = index - 1;
		}
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// mX centers the text horizontally, middleY places the current line, and mY bounds the
		// lines drawn below it.
		mX = w * 0.5f;
		mY = h;
		middleY = h * 0.5f;
	}
}

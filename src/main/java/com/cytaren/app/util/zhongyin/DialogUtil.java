/*
 * Shows a cancel/confirm dialog that, on confirm, passes the given music number to a
 * TuijianMusicActivity.ParameterCallback.
 */
package com.cytaren.app.util.zhongyin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	public static void showParameterDialogUtil(Context context,String title,String music_no,
			final TuijianMusicActivity.ParameterCallback callback){
		
	}
	
	private void showParameterDialog(Context context,String title,
			final String music_no, final TuijianMusicActivity.ParameterCallback callback) {
		// The message embeds the title. Cancel only closes the dialog.
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage("是否要" + title + "？点击确定查看详细信息")
		.setNegativeButton("取消", null)
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With a null callback, confirm simply closes the dialog.
				if (callback != null) {
					callback.callback(music_no);
				}
			}
		}).show();
	}

}

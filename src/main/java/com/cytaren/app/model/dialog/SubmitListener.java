package com.cytaren.app.model.dialog;

/** 对话框确认监听接口 */
public interface SubmitListener {

	 /** 确认执行 */
	 void onSubmitListener(int which);

}

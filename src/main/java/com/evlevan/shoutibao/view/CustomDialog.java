/*
 * Builds, but does not show, styled Android dialogs from inflated layouts: two-button confirm
 * dialogs, a one-button notice and a loading indicator. Each factory method sets texts from a
 * model object, wires the buttons' clicks back to that model's callbacks, sets cancelability and
 * returns the dialog. The caller must call show() itself. Where a callback receives only the
 * clicked view, the caller must also keep its own reference to dismiss the dialog. Two of the
 * two-button builders have identical bodies, while the string variant hides absent fields and
 * falls back to default button labels.
 */
package com.evlevan.shoutibao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.model.DialogInfo;
import com.evlevan.shoutibao.model.DialogStringInfo;
import com.evlevan.shoutibao.model.OneBtnDialogInfo;

public class CustomDialog {
	
	/**
	 * 包含两个按钮事件的对话框
	 * @param context
	 * @param dialogInfo
	 * @return
	 */
	public static Dialog TwoBtnDialog(Context context,DialogInfo dialogInfo){
		// The click callbacks below capture this final dialog and pass it to the model, so the
		// model decides whether and when to dismiss it.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_common_two_btn);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_two_btn_title);
		dialogTitle.setText(dialogInfo.getTitleInfo());
		Button dialogLeftBtn = (Button) dialog.findViewById(R.id.dialog_two_btn_left);
		dialogLeftBtn.setText(dialogInfo.getLeftBtnInfo());
		dialogLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInfo.LeftBtnClick(dialog);
			}
		});
		Button dialogRightBtn = (Button) dialog.findViewById(R.id.dialog_two_btn_right);
		dialogRightBtn.setText(dialogInfo.getRightBtnInfo());
		dialogRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInfo.RightBtnClick(dialog);
			}
		});
		// Neither the back key nor an outside touch can close it, so closing depends on the button
		// callbacks or the caller.
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * 包含两个按钮事件的对话框
	 * @param context
	 * @param dialogInfo
	 * @return
	 */
	public static Dialog TwoBtnStringDialog(Context context, final DialogStringInfo dialogInfo, boolean isCanceled){
		final Dialog dialog = new Dialog(context, R.style.dialog03);
		dialog.setContentView(R.layout.dialog_common_two_btn);
		//设置标题
		if(dialogInfo.getTitle() == null){
			TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_two_btn_title);
			dialogTitle.setVisibility(View.GONE);			
		}else{
			((TextView) dialog.findViewById(R.id.dialog_two_btn_title)).setText(dialogInfo.getTitle());
		}
		//设置显示内容
		if(dialogInfo.getContent() == null){
			TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_two_btn_content);
			dialogContent.setVisibility(View.GONE);			
		}else{
			((TextView) dialog.findViewById(R.id.dialog_two_btn_content)).setText(dialogInfo.getContent());
		}
		//设置左边按钮
		Button dialogLeftBtn = (Button) dialog.findViewById(R.id.dialog_two_btn_left);
		// A null label falls back to a fixed cancel text on the left and a confirm text on the
		// right.
		if(dialogInfo.getLeftBtnText() == null){
			dialogLeftBtn.setText("取消");
		}else{
			dialogLeftBtn.setText(dialogInfo.getLeftBtnText());
		}
		dialogLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike TwoBtnDialog, the callback receives the clicked button, not the dialog,
				// so the caller must hold the returned dialog to dismiss it.
				dialogInfo.LeftBtnClick(v);
			}
		});
		//设置右边按钮
		Button dialogRightBtn = (Button) dialog.findViewById(R.id.dialog_two_btn_right);
		if(dialogInfo.getRightBtnText() == null){
			dialogRightBtn.setText("确认");
		}else{
			dialogRightBtn.setText(dialogInfo.getRightBtnText());
		}
		dialogRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInfo.RightBtnClick(v);
			}
		});
		dialog.setCancelable(isCanceled);
		// The window's layout attributes are read, given the width held in Constants.displayWidth
		// and written back with setAttributes, so the dialog takes that width instead of the one
		// its style and layout would give.
		WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
		lps.width = Constants.displayWidth;
		dialog.getWindow().setAttributes(lps);
		return dialog;
	}
	
	/**
	 * 只有一个按钮事件的自定义对话框
	 * @param context
	 * @param dialogInfo
	 * @return
	 */
	public static Dialog customDialog(Context context, final OneBtnDialogInfo dialogInfo){
		final Dialog dialog = new Dialog(context, R.style.dialog03);
		dialog.setContentView(R.layout.dialog_common_custom);
		// A null content or button text leaves whatever the layout itself defines in place rather
		// than clearing it.
		if(dialogInfo.getContentInfo() != null){
			TextView content = (TextView) dialog.findViewById(R.id.dialog_custom_content);
			content.setText(dialogInfo.getContentInfo());
		}
		Button dailogBtn = (Button) dialog.findViewById(R.id.dialog_custom_btn);
		if(dialogInfo.getBtnInfo() != null){
			dailogBtn.setText(dialogInfo.getBtnInfo());
		}
		dailogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInfo.BtnClick(v);
			}
		});
		// Cancelability comes from the model, unlike the two-button dialogs where it is fixed or
		// passed in.
		dialog.setCancelable(dialogInfo.isCancelable());
		return dialog;
	}
	
	/**
	 * 显示加载等待的对话框
	 * @param context
	 * @return
	 */
	public static Dialog LineDialog(Context context){			
		Dialog CurDialog = new Dialog(context, R.style.dialog);
		CurDialog.setContentView(R.layout.dialog_common_loading_indicator);
		// Only outside touches are blocked; the back key still cancels it, since a Dialog is
		// cancelable by default and this overload does not change that.
		CurDialog.setCanceledOnTouchOutside(false);
		return CurDialog;
	}
	
	/**
	 * 显示加载等待的对话框
	 * @param context
	 * @return
	 */
	public static Dialog LineDialog(Context context,String msgString){			
		Dialog CurDialog = new Dialog(context, R.style.dialog);
		CurDialog.setContentView(R.layout.dialog_common_loading_indicator);
		// Replaces the layout's loading text with the caller's message and explicitly allows
		// back-key cancellation.
		TextView msg= (TextView) CurDialog.findViewById(R.id.loading_info);
		msg.setText(msgString);
		CurDialog.setCancelable(true);
		return CurDialog;
	}
	
	/**
	 * 对话框确认接口
	 *
	 */
	public interface OneBtnOnClickListener{
		
		/**
		 * 对话框按钮触发事件
		 * @param dialog
		 */
		void BtnClick(Dialog dialog);
	}
	
	/**
	 * 对话框确认接口
	 *
	 */
	public interface TwoBtnOnClickListener{
		
		/**
		 * 对话框按钮触发事件
		 */
		void LeftBtnClick(Dialog dialog);
		/**
		 * 对话框按钮触发事件
		 */
		void RightBtnClick(Dialog dialog);
	}

	/**
	 * 显示自定义多个按钮的对话框
	 * @param context
	 * @param dialogInfo
	 */
	public static Dialog confimDialog(Context context,final DialogInfo dialogInfo) {
		// Same construction as TwoBtnDialog: title and labels come straight from the model with no
		// null fallback, both callbacks receive the dialog, and cancellation is disabled.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_common_two_btn);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_two_btn_title);
		dialogTitle.setText(dialogInfo.getTitleInfo());
		Button dialogLeftBtn = (Button) dialog.findViewById(R.id.dialog_two_btn_left);
		dialogLeftBtn.setText(dialogInfo.getLeftBtnInfo());
		dialogLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInfo.LeftBtnClick(dialog);
			}
		});
		Button dialogRightBtn = (Button) dialog.findViewById(R.id.dialog_two_btn_right);
		dialogRightBtn.setText(dialogInfo.getRightBtnInfo());
		dialogRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInfo.RightBtnClick(dialog);
			}
		});
		dialog.setCancelable(false);
		return dialog;
	}
}

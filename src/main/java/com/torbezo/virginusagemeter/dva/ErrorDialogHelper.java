/*
 * Builds and shows modal message dialogs from one error layout, with either a single confirm
 * button or a pair of negative and positive text buttons tied to caller callbacks. Each public
 * show method makes a fresh dialog through getDialog and hands it to setupDialog. The show methods
 * differ only in the title, the negative callback, whether the dialog can be cancelled and the
 * excluded-usage flag. setupDialog fills in the header, the HTML-rendered message and the buttons,
 * and shows the dialog only while the hosting Activity is not finishing. Every dialog shares the
 * context passed to the constructor, which must be an Activity because setupDialog casts it to
 * one.
 */
package com.torbezo.virginusagemeter.dva;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;

public class ErrorDialogHelper {
	private Context mContext = null;
	public ErrorDialogHelper(Context context){
		mContext = context;
		// The loading dialog is built once per helper from the animation layout, using the context
		// stored on the line above, so that assignment must come first.
		dialogLoading = this.getDialog(R.layout.activity_dvaanimation);
	}
	final Dialog dialogLoading;
	public void showDialog(boolean title, boolean oneButton, String description, final DialogActionCallback callback, final String buttonText1, final String buttonText2){
		final Dialog dialog = getDialog(R.layout.dialog_error);
		// "NO TITLE" is the marker that setupDialog checks to leave the header text alone; no
		// negative callback is passed, so the left button only dismisses.
		setupDialog(title,dialog, true, true, description,"NO TITLE", callback, null, oneButton, buttonText1, buttonText2, false);
	}
	
	public void showDialog(boolean title, boolean oneButton, String description, final DialogActionCallback callback, final String buttonText1, final String buttonText2, boolean isExcluded){
		final Dialog dialog = getDialog(R.layout.dialog_error);
		setupDialog(title,dialog, true, true, description,"NO TITLE", callback, null, oneButton, buttonText1, buttonText2, isExcluded);
	}
	
	public void showDialog(boolean title, boolean oneButton, String description, String dialogTitle, final DialogActionCallback callback, final DialogActionCallbackNegative callbackNegative, final String buttonText1, final String buttonText2){
		final Dialog dialog = getDialog(R.layout.dialog_error);
		setupDialog(title,dialog, true, true, description, dialogTitle, callback, callbackNegative, oneButton, buttonText1, buttonText2, false);
	}
	
	/**
	 * The back key and outside taps cannot close this dialog, so the user must pick one of its
	 * buttons.
	 */
	public void showDialogRoamingSwitch(boolean title, boolean oneButton, String description,String dialogTitle, final DialogActionCallback callback,final DialogActionCallbackNegative callbackNegative, final String buttonText1, final String buttonText2){
		final Dialog dialog = getDialog(R.layout.dialog_error);	
		setupDialog(title,dialog,false, false, description,dialogTitle, callback, callbackNegative, oneButton, buttonText1, buttonText2,false); // Set Cancelable/CanceledonTouchOutside as false
	}
	
	/**
	 * The header is chosen in this order: the excluded-usage text when isExcluded is true,
	 * otherwise dialogTitle unless it is the "NO TITLE" marker. For example, isExcluded true with
	 * dialogTitle "Roaming" shows "What is Excluded Usage?" and also suppresses the second message
	 * line below.
	 */
	private void setupDialog(boolean title, final Dialog dialog, boolean cancelable, boolean canceledOnTouchOutside, String description, String dialogTitle,final DialogActionCallback callback, final DialogActionCallbackNegative callbackNegative, boolean oneButton, final String buttonText1, final String buttonText2, boolean isExcluded){
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.dialog_title);
		
		TextView txtDesc = (TextView)dialog.findViewById(R.id.alert_message);
		TextView txtTitle = (TextView)dialog.findViewById(R.id.alert_header_text);
		TextView txtDescNew = (TextView)dialog.findViewById(R.id.alert_message_next);
		TextView txtButton1 = (TextView)dialog.findViewById(R.id.btnActionCancel);
		TextView textButton2 = (TextView)dialog.findViewById(R.id.btnActionEnquiry);
		
		LinearLayout title_layout = (LinearLayout)dialog.findViewById(R.id.dialog_title);

		if(isExcluded){
			title_layout.setVisibility(View.VISIBLE);
			txtTitle.setText("What is Excluded Usage?");
		}
		else if(!dialogTitle.equals("NO TITLE")){
			title_layout.setVisibility(View.VISIBLE);
			txtTitle.setText(dialogTitle);
		}
		
		// A true title flag reveals the header even when dialogTitle is "NO TITLE", in which case
		// the header keeps whatever text the layout holds; it also shows the second message line.
		if(title && !isExcluded){
			title_layout.setVisibility(View.VISIBLE);
			txtDescNew.setVisibility(View.VISIBLE);
		}
		
		Button button = (Button) dialog.findViewById(R.id.btnActionOne);
		if(oneButton){
			txtButton1.setVisibility(View.GONE);
			textButton2.setVisibility(View.GONE);
			button.setVisibility(View.VISIBLE);
			txtDesc.setText(Html.fromHtml(description));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing before the callback runs means a callback that opens another
					// dialog does not stack it on top of this one.
					dialog.dismiss();
					if(callback!=null){// there may be no task associated.
						callback.actionCallback();
					}
				}
			});
		}
		else {
			// In two-button mode buttonText1 labels the button wired to callbackNegative and
			// buttonText2 labels the one wired to callback.
			txtButton1.setText(buttonText1);
			textButton2.setText(buttonText2);
			txtDesc.setText(Html.fromHtml(description));
			txtButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(callbackNegative!=null){// there may be no task associated.
						callbackNegative.actionCallback();
					}
				}
			});
			
			textButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(callback!=null){
						callback.actionCallback();
					}
				}
			});
		}
		
		//removing text for grandfother flow popups
		if(txtDesc.getText().toString().equals(mContext.getString(R.string.dva_remove_grandfather_popup)) || txtDesc.getText().toString().equals(mContext.getString(R.string.change_grandfathered_dva)))
		{
			// The check runs after the message is set, so it compares the rendered plain text with
			// the two string resources, and it hides the second line even when the title flag
			// asked for it.
			txtDescNew.setVisibility(View.GONE);
		}
	
		// A dialog cannot attach to the window of an Activity that is going away, so nothing is
		// shown in that case and no callback can fire.
		if(!(((Activity) mContext).isFinishing())){
			dialog.show();
		}
	}
	
	public Dialog getDialog(int layoutRef){
		// The dialog starts with no title bar and with outside taps ignored; setupDialog later
		// overrides the touch setting. The window attributes are read and written back unchanged.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layoutRef);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(layoutParams);
		return dialog;
	}
	/**
	 * The positive action, run after the single button or the second button dismisses the dialog.
	 */
	public interface DialogActionCallback{
		public void actionCallback();
	}
	/**
	 * The negative action, run only by the first button in two-button mode.
	 */
	public interface DialogActionCallbackNegative{
		public void actionCallback();
	}
}

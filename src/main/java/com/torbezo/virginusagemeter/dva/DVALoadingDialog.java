/*
 * Full-screen dialog that plays a frame animation taken from the background of the
 * spinning_wheel_image view. onCreate inflates the layout and fetches the AnimationDrawable. The
 * animation starts on every window focus change and stops after dismiss. dialogDismiss from
 * DialogHandler simply dismisses it.
 */
package com.torbezo.virginusagemeter.dva;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.torbezo.virginusagemeter.R;

public class DVALoadingDialog extends Dialog implements DialogHandler
{
	private ImageView mAnimLogo;
	public AnimationDrawable mAnimation;
	private Activity mContext;
	
	/**
	 * Static, so every instance and screen shares these flags; DVASubmit resets both to false.
	 */
	public static boolean isDialogDismiss = false;
	public static boolean isDialogDismissList = false;

	public DVALoadingDialog(Activity pContext) 
	{
		super(pContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.mContext = pContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dvaanimation);
		mAnimLogo = (ImageView) findViewById(R.id.spinning_wheel_image);
		// The image's background in activity_dvaanimation must be an AnimationDrawable, or this
		// cast throws.
		mAnimation = (AnimationDrawable) mAnimLogo.getBackground();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		mAnimation.start();
	}

	@Override
	public void show() 
	{
		super.show();
	}
	
	@Override
	public void dismiss() 
	{
		super.dismiss();
		 mAnimation.stop();
	}

	@Override
	public void dialogCreate(boolean isInternetOFF) 
	{
	}

	@Override
	public void dialogDismiss(boolean isLoginSuccess) 
	{
		if(null != this)
		{
			dismiss();
		}
	}
}

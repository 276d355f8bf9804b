/*
 * Shows the welcome layout and plays a shake animation on the logo. The activity is its own
 * animation listener, so it closes itself when the animation ends.
 */
package com.pelvolio.shakemusicplayerfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class WelcomeActivity extends Activity implements Animation.AnimationListener{
	ImageView image=null;
	Animation shake=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		image=(ImageView)findViewById(R.id.imv_logo);
		
		try
		{
		shake = AnimationUtils.loadAnimation(this, R.animator.shake);
		shake.setAnimationListener(this);
		image.startAnimation(shake);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}



	@Override
	public void onAnimationEnd(Animation animation) {
		// Finishing here ends the screen with the animation. If loading or starting it threw
		// above, no listener is attached and the activity stays open.
		finish();
	}



	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}



	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	
}

/*
 * Animates a view's rotation toward a target angle by re-posting one Runnable every 50 ms, moving
 * a fixed step each time and clamping at the target. When the target is reached or the animation
 * is cancelled, it posts a message with what 1 to itself. It also holds SelectableUser, a plain
 * holder of type, ukey and name.
 */
package com.brinofen.msdk.frame.dropDown;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class DropDownUserHandler extends Handler{

	/**
	 * 200 ms divided by the 50 ms delay gives 4 ticks, which sets the step size in begin.
	 */
	private final int mDuration = 1 * 200;
	private final int mDelayMillis = 50;
	private int mRotation = 0;
	private int mStep = 0;
	private View mView = null;
	private Runnable mRunnable = null;
	private final Handler mThis = this;
	
	public DropDownUserHandler() {
		super();
	}
	
	/**
	 * The next run sees a null view, posts the finish message and stops rescheduling.
	 */
	public void cancel(){
		mView = null;
		mStep = 0;
	}
	
	public void begin(View view, int rotation, int delayMillis){
		if(view==null){
			return;
		}
		mView = view;
		mRotation = rotation;
		int diff = mRotation - (int) mView.getRotation();
		if(diff==0){
			return;
		}
		// A difference of 180 gives a step of 45 over four ticks; a difference of 3 gives 0, which
		// is forced to 1, so it takes three ticks.
		mStep = diff / (mDuration / mDelayMillis);
		if(mStep==0){
			mStep = diff > 0 ? 1 : -1;
		}
		
		if(mRunnable==null){
			// Built once; it reads the fields on each run, so a later begin retargets the chain
			// already in flight.
			mRunnable = new Runnable() {
				@Override
				public void run() {
					try{
						if(mView!=null && mStep!=0){
							int nextRotation = (int) mView.getRotation() + mStep;
							// Clamps so the last step lands exactly on the target and ends the
							// chain.
							if(mRotation>=0 && nextRotation > mRotation){
								mStep = 0;
								nextRotation = mRotation;
							}
							if(mRotation<0 && nextRotation < mRotation){
								mStep = 0;
								nextRotation = mRotation;
							}
							mView.setRotation(nextRotation);
						}
					
						if(mView==null || mStep==0){
							Message message = new Message();
							message.what = 1;
							mThis.sendMessage(message);
							
						}else{
							postDelayed(this, mDelayMillis);
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
		}
		// Removes any pending run so only one chain is active.
		mThis.removeCallbacks(mRunnable);
		mThis.postDelayed(mRunnable, delayMillis);
	}
	
	//
	//	Data Structure
	//
	
	public static class SelectableUser{
		public int type = 0;
		public String ukey = "";
		public String name = "";
		public SelectableUser(){
			super();
		}
		public SelectableUser(String ukey, String name) {
			super();
			this.ukey = ukey;
			this.name = name;
		}
		public SelectableUser(int type, String ukey, String name) {
			super();
			this.type = type;
			this.ukey = ukey;
			this.name = name;
		}

		@Override
		public String toString() { return name; }
	}
	
}

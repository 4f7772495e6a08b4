/*
 * Shows the audio-call screen inside InCallActivity. It inflates the layout, sizes the contact
 * picture and the background bands from the screen width, and registers itself with the host
 * activity when attached. Once the view exists, the activity can push a contact picture through
 * either setImagePicture overload. Each start of the fragment asks the activity to show its call
 * controls. A nested touch listener turns a horizontal drag of more than 100 pixels into one left
 * or right swipe callback per gesture.
 */
package org.linphone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.inova.c_new_versioon.InCallActivity;
import it.melvalin.watsy.R;

public class AudioCallFragment extends Fragment {
	private InCallActivity incallActvityInstance;
	private ImageView mPictureView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.audio, container, false);	
		// All sizes derive from the display width. At 1080 px the picture is (int)(1080 / 1.83 *
		// 0.910) = 537 px wide, the upper/lower band 1080 / 4 = 270 px tall and the central band
		// (int)(1080 / 1.83) = 590 px tall, so the picture spans about 91% of the central band's
		// height.
		int larghezzaDispositivo=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		mPictureView = (ImageView) view.findViewById(R.id.layoutimmaginecontatto);
		ViewGroup.LayoutParams parametriImmagine = mPictureView.getLayoutParams();
		parametriImmagine.width = (int) (larghezzaDispositivo / 1.83 * 0.910);
		mPictureView.setLayoutParams(parametriImmagine);
		LinearLayout backgroundInferioreSuperiore=(LinearLayout)view.findViewById(R.id.layoutincomingbackinferioresuperiore);
		backgroundInferioreSuperiore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, larghezzaDispositivo/4));
		RelativeLayout backgroundCentrale=(RelativeLayout)view.findViewById(R.id.layoutincomingbackcentrale);
		backgroundCentrale.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(larghezzaDispositivo/1.83)));
		return view;
	}

	/**
	 * mPictureView exists only after onCreateView, so both overloads must be called after the view
	 * is created, and a null argument is ignored.
	 */
	public void setImagePicture(Uri mImagePath) {
		if (mImagePath != null)
			LinphoneUtils.setImagePictureFromUri(getActivity(), mPictureView, mImagePath,
					R.drawable.avatar_unknowncall);
	}

	public void setImagePicture(Bitmap mImageBitmap) {
		if (mImageBitmap != null)
			mPictureView.setImageBitmap(mImageBitmap);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not an InCallActivity, so the null
		// check only guards against a null activity.
		incallActvityInstance = ((InCallActivity) activity);
		if (incallActvityInstance != null) {
			incallActvityInstance.bindAudioFragment(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (incallActvityInstance != null) {
			incallActvityInstance.setCallControlsVisibleAndRemoveCallbacks();
		}
	}
	
	interface SwipeListener
	{
		abstract void onRightToLeftSwipe();
		
		abstract void onLeftToRightSwipe();
	}
	
	class SwipeGestureDetector implements View.OnTouchListener
	{
		private SwipeListener listener;

		static final int MIN_DISTANCE = 100;
		private float downX, upX;
		/**
		 * Set once a swipe has fired, so later moves in the same gesture are ignored until the
		 * next ACTION_DOWN.
		 */
		private boolean lock;
		
		public SwipeGestureDetector(SwipeListener swipeListener)
		{
			listener = swipeListener;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			boolean ret = true;
			
			switch(event.getAction())
			{
				// Returning true on ACTION_DOWN is what keeps Android delivering the MOVE events
				// of this gesture.
				case MotionEvent.ACTION_DOWN:
				{
					lock = false;
					downX = event.getX();
					break;
				}
				
				case MotionEvent.ACTION_MOVE:
				{
					if(lock)
					{
						ret = false;
						break;
					}
					
					upX = event.getX();
					// A positive delta means the finger moved left: a down at 300 and a move at
					// 150 give 150, which is above 100, so onRightToLeftSwipe fires.
					float deltaX = downX - upX;
					
					if(Math.abs(deltaX) > MIN_DISTANCE)
					{
						// consume the event
						lock = true;
						
						if(deltaX < 0) 
						{ 
							listener.onLeftToRightSwipe();
							break; 
						}
						if(deltaX > 0) 
						{ 
							listener.onRightToLeftSwipe();
							break;
						}
					}
				}
				// A move still under the threshold falls through to here and returns false, as do
				// ACTION_UP and every other action.
				default:
				{
					ret = false;
				}
			}
			
			return ret;			
		}
	}
	
}

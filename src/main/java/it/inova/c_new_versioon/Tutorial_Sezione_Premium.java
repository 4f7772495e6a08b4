/*
 * Shows a two-page tutorial whose title, body text, icon and bottom bar live in this fragment's
 * own layout, while the ViewPager pages are BadySlide fragments that only inflate a fixed layout
 * to serve as swipe targets. A page change listener rewrites the texts and icon for the selected
 * page and replays the shared title animation `in`, whose end listener fades the body text in, so
 * the body appears after the title. The bar is hidden on page 0 and slides in on page 1. Creating
 * the view also stores the "first_share" flag, and the back label pops the activity's back stack.
 */
package it.inova.c_new_versioon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.melvalin.watsy.R;

@SuppressLint("ValidFragment")
public class Tutorial_Sezione_Premium extends Fragment {
	
	TextView back,text_title,text_body;
	RelativeLayout relbar;
	ImageView icona;
	Animation in,animback;
	
	  private ViewPager mPager;
	    /**
	     * The pager adapter, which provides the pages to the view pager widget.
	     */
	    private PagerAdapter mPagerAdapter;
		
private static final int NUM_PAGES = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	
		View view=inflater.inflate(R.layout.tutorial_share, container, false);
		
		//inizializzo
		SharedPreferences shared= getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is saved before the tutorial shows; it is set
		// again each time the view is created.
		shared.edit().putBoolean("first_share", true).commit();
		back=(TextView)view.findViewById(R.id.back);
		relbar=(RelativeLayout)view.findViewById(R.id.linearLayout1);
		text_title=(TextView)view.findViewById(R.id.textView1);
		text_body=(TextView)view.findViewById(R.id.textView_bady);
		icona=(ImageView)view.findViewById(R.id.imageView1);
		
		// Starts hidden because page 0, shown first, has no bar; page 1 makes it visible and
		// slides it in.
		relbar.setVisibility(View.INVISIBLE);

		// Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager)view.findViewById(R.id.awesomepagerTutorial);
        // The child fragment manager keeps the page fragments nested in this fragment, so they
        // follow its lifecycle.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
		
		//animation iniziale
	in= AnimationUtils.loadAnimation(getActivity(), R.anim.anim_text);
	animback=AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_to_right);
	
	text_title.setText(getString(R.string.title_slide));
	text_body.setText(getString(R.string.slide_1));
	
	text_title.startAnimation(in);
	
	// Set once here and reused: every later startAnimation(in) from the page listener also ends by
	// fading the body in.
	in.setAnimationListener(new AnimationListener() {
		

		
		@Override
		public void onAnimationStart(Animation animation) {
			
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			// The page listener sets the body GONE before replaying the title animation, so the
			// body only shows once the title has finished.
			text_body.setVisibility(View.VISIBLE);
			
			AlphaAnimation anim=new AlphaAnimation(0f, 1f);
			text_body.startAnimation(anim);
		    anim.setDuration(1000);
			
		}
	});
	
	mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	
		


		@Override
		public void onPageSelected(int position) {
			
			
			// Positions match NUM_PAGES = 2; any other value falls to default and leaves the views
			// as they are.
			switch (position) {
			case 0:
				
				text_body.setVisibility(View.GONE);
				icona.setImageResource(R.drawable.iconaslider1_nera);
				text_title.setText(getString(R.string.title_slide));
				text_body.setText(getString(R.string.slide_1));
				text_title.startAnimation(in);
				
				AlphaAnimation fadeout = new AlphaAnimation(1.0f , 0.0f );
				// An AlphaAnimation alone does not keep its end state, so the end listener sets
				// the bar INVISIBLE to stop it reappearing after the fade.
				relbar.startAnimation(fadeout);
				
				fadeout.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						relbar.setVisibility(View.INVISIBLE);
						
					}
				});
				fadeout.setDuration(1000);
				break;
			case 1:
				
				text_body.setVisibility(View.GONE);
				icona.setImageResource(R.drawable.iconaslider2_nera);
				text_title.setText(getString(R.string.title_slide_2));
				text_body.setText(getString(R.string.slide_2));
				text_title.startAnimation(in);
				// Visibility is set before the slide so the bar is drawn while animback runs.
				relbar.setVisibility(View.VISIBLE);
				relbar.startAnimation(animback);
				break;

				

				
			default:
				break;
			}
			
		}
	});
		
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Pops the activity's back stack right away; if it is empty, nothing happens and
				// the tutorial stays.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
				
			}
		});
	
	
	
	
	return view;
	

	
	}
	/**
	 * Page fragment that inflates the same bady_share_tutorial layout for every position; the
	 * page-specific texts are set on the outer fragment's views instead.
	 */
	@SuppressLint("ValidFragment")
	public static class BadySlide extends Fragment{
		TextView text;
		int numpage;
		
		/**
		 * The public no-argument constructor lets the framework re-create this fragment when
		 * restoring state.
		 */
		public BadySlide(){
		}
		
		BadySlide(int i){
			
			numpage=i;
		
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 View view=inflater.inflate(R.layout.bady_share_tutorial, container, false);
		 
		return view;
			
		}
		
	}
	/**
	 * getItem is called when the FragmentPagerAdapter has no fragment yet for a position, and
	 * getCount limits the pager to NUM_PAGES pages.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
    		
    		
    		return new BadySlide(position);   	
    	
    		}

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}

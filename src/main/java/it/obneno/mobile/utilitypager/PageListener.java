/*
 * Page-change listener for the tutorial ViewPager. It records the selected page in a static field
 * and switches the indicator strip's background to one of four slider images.
 */
package it.obneno.mobile.utilitypager;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import it.obneno.mobile.utility.Log;
import it.melvalin.watsy.R;

public class PageListener extends ViewPager.SimpleOnPageChangeListener
{
	/**
	 * @category Classe utilizzata per la gestione della slide laterale allo swipe
	 */
	private static final String tag = "PageListener";
	/**
	 * Static, so the last selected page is shared by all instances and can be read through
	 * getCurrentPage without holding a listener.
	 */
	private static int currentPage;
	private LinearLayout pageSlider;
	
	
	public PageListener(LinearLayout pageSlider)
	{
		this.pageSlider=pageSlider;
	}
	@Override
    public void onPageSelected(int position) 
	{
		Log.debug(tag, "Ho cambiato pagina!!!" + position);
		
		setCurrentPage(position);
		
        // Only positions 0 to 3 have an image; any other position leaves the previous background
        // in place.
        if(getCurrentPage()==0)
		{
			pageSlider.setBackgroundResource(R.drawable.iconaslider1);
		}
		else if(getCurrentPage()==1)
		{
			pageSlider.setBackgroundResource(R.drawable.iconaslider2);
		}
		else if(getCurrentPage()==2)
		{
			pageSlider.setBackgroundResource(R.drawable.iconaslider3);
		}
		else if(getCurrentPage()==3)
		{
			pageSlider.setBackgroundResource(R.drawable.iconaslider4);
		}
    }
	public static int getCurrentPage() 
	{
		return currentPage;
	}
	public  void setCurrentPage(int currentPage)
	{
		PageListener.currentPage = currentPage;
	}
	
	
}

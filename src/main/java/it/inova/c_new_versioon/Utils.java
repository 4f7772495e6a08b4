/*
 * Holds a static helper that hides the soft keyboard for an activity.
 */
package it.inova.c_new_versioon;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class Utils { 

		//funzione per nascondere la tastiera
		public static void closeKeyboard(Activity context){
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the decor view's window token, so it works whichever view has focus.
			imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
			
			}
	
	
}

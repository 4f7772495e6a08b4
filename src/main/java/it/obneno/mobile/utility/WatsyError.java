/*
 * Turns numeric server error codes into localized messages taken from the app's string resources.
 * Each known code selects its matching error_<code> string, and any other code gets a generic text
 * followed by the code itself. A Context is needed only to reach the resources, so getErrorMessage
 * can be called from any component that holds one.
 */
package it.obneno.mobile.utility;

import android.content.Context;

import it.melvalin.watsy.R;

public class WatsyError {
	/**
	 * Only codes 1 and 100 to 108 have a dedicated message. Adding a code needs a new constant, a
	 * case below and a matching string resource.
	 */
	private static final int ERROR_GENERIC              = 1;
	private static final int ERROR_UNAUTHORIZED         = 100;
	private static final int ERROR_INVALIDTOKEN         = 101;
	private static final int ERROR_INVALIDCUSTOMERID    = 102;
	private static final int ERROR_INVALIDEMAIL         = 103;
	private static final int ERROR_USEREXISTS           = 104;
	private static final int ERROR_CANNOTMODIFYNATION   = 105;
	private static final int ERROR_ALREADYVERIFIED      = 106;
	private static final int ERROR_CODE_NOT_VALID       = 107;
        private static final int ERROR_NUMBER_ALREADY_USED  = 108;

	public static String getErrorMessage(Context mContext, int errorCode)
	{
		String errorString;
		
		switch(errorCode) 
		{
			case ERROR_GENERIC:
				errorString = mContext.getResources().getString(R.string.error_1);
				break;
			case ERROR_UNAUTHORIZED:
				errorString = mContext.getResources().getString(R.string.error_100);
				break;
	
			case ERROR_INVALIDTOKEN:
				errorString = mContext.getResources().getString(R.string.error_101);
				break;
	
			case ERROR_INVALIDCUSTOMERID:
				errorString = mContext.getResources().getString(R.string.error_102);
				break;
	
			case ERROR_INVALIDEMAIL:
				errorString = mContext.getResources().getString(R.string.error_103);
				break;
	
			case ERROR_USEREXISTS:
				errorString = mContext.getResources().getString(R.string.error_104);
				break;
	
			case ERROR_CANNOTMODIFYNATION:
				errorString = mContext.getResources().getString(R.string.error_105);
				break;
	
			case ERROR_ALREADYVERIFIED:
				errorString = mContext.getResources().getString(R.string.error_106);
				break;
	
			case ERROR_CODE_NOT_VALID:
				errorString = mContext.getResources().getString(R.string.error_107);
				break;
	
                        case ERROR_NUMBER_ALREADY_USED:
                                errorString = mContext.getResources().getString(R.string.error_108);
                                break;

			default:
				// Example: code 500 yields the generic errore text, a space, then 500.
				errorString = mContext.getResources().getString(R.string.errore) + " " + errorCode;
				break;
		}
		
		
		return errorString;
	}
	

}

/*
 * Wraps android.util.Log behind one switch. Each level prefixes the tag with its level name and
 * writes only when ACTIVATE_LOG_SYSTEM is true. Because that flag is a false constant, every
 * method here writes nothing, though callers still build the message strings they pass in.
 */
package it.obneno.mobile.utility;

/**
 * Gestione del log
 */
public class Log 
{
	/* ACTIVATE_LOG_SYSTEM verra' settata a true solo in fase di DEBUG E TEST, ALTRIMENTI e' settata a false e quindi nessun log sara' stampato */
	static public final boolean ACTIVATE_LOG_SYSTEM = false;
	
	
	/**
	 * Metodo che permette l'estrapolazione del log di debug 
	 * 
	 * @param tag Il luogo dove il log viene catturato. Esempio: nome della classe dove è stato invocato
	 * @param msg 
	 */
	public static void debug(String tag, String msg)
	{
		if(ACTIVATE_LOG_SYSTEM)
		 android.util.Log.d("DEBUG: " + tag, msg);
	}

	public static void error(String tag, String msg)
	{
		if(ACTIVATE_LOG_SYSTEM)
		 android.util.Log.e("ERROR: " + tag, msg);
	}

	public static void warning(String tag, String msg)
	{
		if(ACTIVATE_LOG_SYSTEM)
		 android.util.Log.w("WARNING: " + tag, msg);
	}

	public static void info(String tag, String msg) 
	{
		if(ACTIVATE_LOG_SYSTEM)
		 android.util.Log.i("INFO: " + tag, msg);
	}

	public static void verbose(String tag, String msg)
	{
		if(ACTIVATE_LOG_SYSTEM)
		 android.util.Log.v("VERBOSE: " + tag, msg);
	}
	
	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public static void testLogSystem()
	{
	}
}

/*
 * Runs a background Android service that keeps one XMPP chat connection open, stores each incoming
 * chat message in a local SQLite database and shows a notification and launcher badge for it.
 * onStartCommand builds the connection and both listeners in setconnectionServer. An AsyncTask
 * then connects, registers the listeners through setConnection and logs in with the stored
 * username and password. If that fails, it reports a new error once to a web service and restarts
 * the service after two seconds. The connection, listeners, counters and per-sender maps are
 * static so connectivityChanged, removeListener, resetBadge and other classes can reach them,
 * which means setconnectionServer must have run before those static methods touch connection, pack
 * or deliv.
 */
package it.inova.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.util.Log;

import it.obneno.mobile.database.DataBaseChat;
import it.obneno.mobile.utility.ApplicationObserver;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortTypeProxy;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.apache.http.conn.ConnectTimeoutException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.xmlpull.v1.XmlPullParserException;

public class Chat_Service extends Service{

	
	/**
	 * Holds whichever database handle the packet listener opened last, readable for the contact
	 * lookup and then writable for the inserts.
	 */
	private SQLiteDatabase wchat;
	private DataBaseChat watsy;
	/**
	 * Photo code of the current sender from the contacts table, reset to empty for every incoming
	 * message and read again for the CHAT_WATSY insert.
	 */
	private String codicep = "";
	/**
	 * Bare sender id of the message being processed, with the resource and "@" plus the service
	 * domain removed.
	 */
	private String from;
	
	/**
	 * Running total of notified messages across all senders, shown as the launcher badge and set
	 * back to zero only by resetBadge.
	 */
	public static int count;
	private static Intent intent;

	/**
	 * The single shared connection, replaced by a new instance each time setconnectionServer runs.
	 */
	private static XMPPConnection connection;
	private static ReceiptReceivedListener deliv;
	private static PacketListener pack;
	
	/**
	 * Per-sender count of received messages that had a body; recreated on every start command, so
	 * counts begin again from zero.
	 */
	public static HashMap<String, Integer> map;
	/**
	 * Sender id to active flag; a sender mapped to true is skipped entirely by the packet
	 * listener, while unknown senders are added as false.
	 */
	public static HashMap<String, Boolean> active_chat;

    /**
     * Set by the connect task on failure and compared with the last stored error, so feedback is
     * sent once per distinct message.
     */
    private String error_message = null;
	
	/**
	 * Host and port can be overridden by system properties; port is parsed with Integer.parseInt,
	 * so a non-numeric value throws when the configuration is built.
	 */
	private static final String port=System.getProperty("watsy.chat.port", "5290");
	private static final String host=System.getProperty("watsy.chat.host", "www.chatserver.example");
	/**
	 * Domain passed to the connection configuration and also stripped from sender addresses to get
	 * the bare id.
	 */
	static final String service="chatdomain.example";
	
	private SharedPreferences defaultLinphonePreferences;
	
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	
	/**
	 * The disconnect runs in an AsyncTask's background thread because network work on the main
	 * thread throws NetworkOnMainThreadException; it only disconnects a connected connection, and
	 * the outer catch swallows anything thrown while starting the task.
	 */
	public void onDestroy() {
		super.onDestroy();
		 
		try{
	    		
    			new AsyncTask<Void,Void,Void>(){
    				
    	 			@Override
    				protected void onPostExecute(Void result) {
    					
    					super.onPostExecute(result);
    				
    					
    				}
    				@Override
    				protected Void doInBackground(Void... params) {
    					
    					
    					try{
    						if(connection.isConnected()){
    							connection.disconnect();
    						
    						}
    						
    					} catch (NetworkOnMainThreadException e) {
    	    				e.printStackTrace();
    	    			} catch (SmackException.NotConnectedException e) {
    	    				e.printStackTrace();
    	    			}
    					
    					return null;
    				}
    				
    			}.execute();
    		}catch(Exception e){
    			
    		}
		
		
	}
	
	
	/**
	 * Detaches the listeners when the change reports no connectivity, no active network or a
	 * disconnected network, and re-registers them through setConnection when connected; other
	 * states, such as connecting, change nothing.
	 */
	public static void connectivityChanged(ConnectivityManager cm,final boolean noConnectivity,Context context){
		
		final NetworkInfo eventInfo = cm.getActiveNetworkInfo();
		
		
		if(noConnectivity || eventInfo == null || eventInfo.getState() == NetworkInfo.State.DISCONNECTED){
			removeListener();
			
		}else if(eventInfo.getState() == NetworkInfo.State.CONNECTED){
			setConnection();
			
		}
	}
	/**
	 * Clears the counter and the launcher badge, ignoring any exception so callers are never
	 * interrupted.
	 */
	public static void resetBadge(Context context){
		try {
			count = 0;
			setBadge(context,0);
		} catch (Exception e) {
			
		}
		
		
	}
	public static XMPPConnection getConnection(){
		return connection;
		
	}
	
	/**
	 * Preferences and the database helper are set before setconnectionServer because the connect
	 * task reads the credentials and the packet listener writes through watsy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.d("service", "start");
		
		Chat_Service.intent = intent;
		
		defaultLinphonePreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		watsy = new DataBaseChat(this);
	
		setconnectionServer();
		
		
		// Both maps are rebuilt on every start command, which drops earlier per-sender counts and
		// active-chat flags.
		map = new HashMap<String, Integer>();
		active_chat = new HashMap<String, Boolean>();
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Marks the CHAT_TEXT row whose id_chat_text equals the receipt id as read, storing the text
	 * 'true'; a null id does nothing, and synchronized keeps concurrent receipt callbacks from
	 * writing at the same time.
	 */
	public synchronized void Aggiorna(String id){
		
		
		if(id != null){
			watsy.getWritableDatabase().execSQL("update CHAT_TEXT  set read='true' where id_chat_text=?",new String[]{id});
		}
			
	}
	public void setconnectionServer() {
		
		ConnectionConfiguration connConfig = new ConnectionConfiguration(host,Integer.parseInt(port),service);

		connection = new XMPPTCPConnection(connConfig);
		
		// Ping monitoring is set up only if the new connection is already authenticated at this
		// point, with a three-second interval; a failed ping is only logged.
		if(connection.isAuthenticated()){
			PingManager mPingManager = PingManager.getInstanceFor(connection);
			
			mPingManager.setPingInterval(3);
			mPingManager.registerPingFailedListener(new PingFailedListener(){

				@Override
				public void pingFailed() {
					  Log.e("xmpp events", "PingManager reported failed ping");
					
				}
				
			});
			}
		
		// Each delivery receipt's id is passed to Aggiorna, which matches it against id_chat_text
		// in CHAT_TEXT.
		deliv = new ReceiptReceivedListener() {
			
			
			@Override
			public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
				
				try {
					Aggiorna(receiptId);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
			}
		};
		
		// Receives chat-type messages, because setConnection registers it with a MessageTypeFilter
		// for Message.Type.chat, which is why the cast to Message below holds.
		pack = new PacketListener() {
			
			@Override
			public void processPacket(Packet packet) {
				
				Message message = (Message) packet;
				
				// Android reads this as alternating off and on times in milliseconds: wait 0,
				// vibrate 100, pause 200, vibrate 300.
				long[] vibrate = new long[4];
	            vibrate[1] = 100;
	            vibrate[2] = 200;
	            vibrate[3] = 300;
				
				String[] fromParts = message.getFrom().split("/");
				
				from = fromParts[0];
				from = from.replace("@" + service, "");
				
				if(!active_chat.containsKey(from) || !active_chat.get(from)){
					
					active_chat.put(from, false);
					
				wchat = watsy.getReadableDatabase();
				
				/*Recupero eventuale nome o immagine dalla rubrica*/
				
				String name = null;
				codicep = "";
				
				// If several contact rows match, the last row's name wins, and codicep keeps the
				// last non-null photo code found.
				Cursor cursor = ApplicationObserver.getReadableDb().rawQuery("select * from RubricaNumeriVerificati where sipUri=?", new String[]{ from });
			   			
				 while (cursor.moveToNext()) {
					 
					  name = cursor.getString(cursor.getColumnIndex("nome"));
					  
					  if (cursor.getString(cursor.getColumnIndex("codicephoto")) != null) {
						 codicep = cursor.getString(cursor.getColumnIndex("codicephoto")); 
					  }
					 
				 }
				 cursor.close();
				 
				
					 
					// Messages without a body produce no notification, no stored row and no badge
					// change; they only pass through the contact lookup.
					if(message.getBody() != null){
						
						 
						
						if(map.containsKey(from)){
					    	  int l_count = map.get(from);
					    	  map.put(from, l_count+1);
					      }else{
					    	  map.put(from, 1);
					      }
					    
					    Intent intent = new Intent(Chat_Service.this,Chat_Activity.class);
					    
					    // A unique action makes each intent differ from the previous one, so the
					    // PendingIntent below, which always uses request code 0, carries this
					    // message's extras.
					    intent.setAction(Long.toString(System.currentTimeMillis()));
					    
					    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					    
					    Notification notification;
					    if(name != null){
					    
					    	notification = new Notification(R.drawable.ic_stat_name,getResources().getString(R.string.new_message) + " " + name,System.currentTimeMillis());
					    
					    }else {
					    	
					    	DecimalFormat decimalFormat = new DecimalFormat("000000");
					    	// Fallback title built from the sender id: "myphone42" becomes "42",
					    	// then 42, then "000042", then "555000042"; a remainder that is not a
					    	// number throws NumberFormatException.
					    	String numberName = "555"+decimalFormat.format(Integer.parseInt(from.replace("myphone","")));
					    	notification = new Notification(R.drawable.ic_stat_name,numberName,System.currentTimeMillis());
					    }
					    		    
					    
					  	 
					  	 // The notification clears itself when tapped, plays the default sound and
					  	 // uses the vibration pattern above.
					  	 notification.flags |= Notification.FLAG_AUTO_CANCEL;
					  	 notification.flags |= Notification.FLAG_AUTO_CANCEL;
			             notification.defaults |= Notification.DEFAULT_SOUND;
			             notification.vibrate = vibrate;
							    		    	
			           
			             // Chat_Activity receives the body, the bare sender as both id and to, a
			             // codicephoto extra that is always present, and a display name.
			             intent.putExtra("msg", message.getBody());
					     intent.putExtra("id", from);	
					     
					     intent.putExtra("to", from);
					     
					     
					     if(codicep != "")
					       intent.putExtra("codicephoto", codicep);
					     else
					    	 intent.putExtra("codicephoto", ""); 
					     
					     
					     if(name != null){
					    	 intent.putExtra("name", name);
					    	 
					     }else{
					    	 // Without a contact name, the padded number from the sender id
					    	 // becomes the name, and the photo code is cleared for the inserts
					    	 // below.
					    	 DecimalFormat decimalFormat = new DecimalFormat("000000");
					    	 String numberName = "555"+decimalFormat.format(Integer.parseInt(from.replace("myphone","")));
					    	 intent.putExtra("name", numberName);

					    	 
					    	 codicep = "";
					     }
					     
					         	
					     PendingIntent contentIntent = PendingIntent.getActivity(Chat_Service.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					    
					    if(name != null)
					    	notification.setLatestEventInfo(Chat_Service.this, name, message.getBody(), contentIntent);
					    else{
					    	DecimalFormat decimalFormat = new DecimalFormat("000000");
					    	String numberName = "555"+decimalFormat.format(Integer.parseInt(from.replace("myphone","")));
					    	notification.setLatestEventInfo(Chat_Service.this, numberName, message.getBody(), contentIntent);
					    }

					    // Every message uses notification id 0, so a new message replaces the
					    // previous notification instead of adding another.
					    notificationManager.notify(0, notification);
					    
					    
					    	
					    
					   	wchat = watsy.getWritableDatabase();
				    	// Stores the message with the sender number as id, dest fixed to
				    	// local_user, read as 'false', the packet id as id_chat_text, and the
				    	// local time from getDateTime.
				    	wchat.execSQL("insert into CHAT_TEXT (id,text,user,dest,read,id_chat_text,data) values(?,?,?,'local_user','false',?,?)",new String[]{from.replace("myphone",""),message.getBody(),from,message.getPacketID(),getDateTime()});
				   	
				    	
				    	// If the CHAT_WATSY insert fails, the error is printed and ignored, so the
				    	// badge update and broadcasts still run.
				    	try {
				    		if(name != null)
							wchat.execSQL("insert into CHAT_WATSY (id,name,image,user) values(?,?,?,?)",new String[]{from.replace("myphone",""),name,codicep,from});
						    else
						    {
						    	DecimalFormat decimalFormat = new DecimalFormat("000000");
						    	String numberName = "555"+decimalFormat.format(Integer.parseInt(from.replace("myphone","")));
						    	wchat.execSQL("insert into CHAT_WATSY (id,name,image,user) values(?,?,?,?)",new String[]{from.replace("myphone",""),numberName,codicep,from});

						    }
						    
						} catch (Exception e) {
							e.printStackTrace(); 
						}
				        
				       // The badge shows the global count, not the per-sender count kept in map.
				       setBadge(Chat_Service.this, ++count);
	
				     
				       // The two broadcasts carry no extras; receivers of "UpdateInfo" and
				       // "up_count_chat" reload their own data.
				       Intent intent11 = new Intent("UpdateInfo");
				    										
					   sendBroadcast(intent11);
					   
					   
					   Intent intent2 = new Intent("up_count_chat");
				       sendBroadcast(intent2);

						
				}
			        
					
				}
			}
		};
		
		// Connects, registers the listeners and logs in off the main thread; any failure cancels
		// the task, and that triggers the restart in onCancelled.
		new AsyncTask<Void,Void,Void>(){
			
			
			// Runs on the main thread after cancel(true); it stops this service and then starts a
			// fresh one two seconds later from a plain thread, so connection attempts repeat while
			// the error persists.
			@Override
			protected void onCancelled() {

				super.onCancelled();
				
				stopSelf();
				
				new Thread(){
					
					@Override
					public void run() {
						
						super.run();
						
						try {
							sleep(2000);
						} catch (InterruptedException e) {
							
							e.printStackTrace();
						}
						
						startService(new Intent(Chat_Service.this,Chat_Service.class));
					}
					
				}.start();
				
				
			}
			
			
			@Override
			protected void onPostExecute(Void result) {
				
				super.onPostExecute(result);
			
				
			}
			@Override
			protected Void doInBackground(Void... params) {
				
				
				try {
					
					// The listeners are registered after connect and before login, and login is
					// skipped if the connection already reports being authenticated; missing
					// credentials default to "0000".
					connection.connect();
								
					setConnection();
					
					if(!connection.isAuthenticated())
						connection.login(defaultLinphonePreferences.getString("pref_username_key","0000"), defaultLinphonePreferences.getString("pref_passwd_key", "0000"));
					
					
					
					
				} catch (XMPPException e) {
					error_message = e.toString();
					
					cancel(true);
				}catch (SaslException e) {
					e.printStackTrace();
					error_message = e.toString();
					
					cancel(true);
				}catch (SmackException e) {
					e.printStackTrace();
					error_message = e.toString();
					cancel(true);
				}catch (IOException e){
					e.printStackTrace();
					error_message = e.getMessage();
					cancel(true);
				}

                // The last reported error is kept under "error_chat"; an identical message is not
                // sent again, and a different one is stored and then sent as feedback with the
                // saved token.
                if (error_message != null) {
                    if (!getSharedPreferences("Preferences", MODE_PRIVATE).getString("error_chat","").equals(error_message)) {
                        getSharedPreferences("Preferences", MODE_PRIVATE).edit().putString("error_chat", error_message).commit();

                        new AsyncTask<Void,Void,Void>(){
                            String err;

                            @Override
                            protected void onPostExecute(Void result) {

                                super.onPostExecute(result);


                            }
                            @Override
                            protected Void doInBackground(Void... params) {

                                // The feedback call runs in its own background task, and every
                                // failure there is only printed.
                                WatsyServicePortTypeProxy service = new WatsyServicePortTypeProxy();

                                err = "Errore di connessione alla chat per "+" username: "+ PreferenceManager.getDefaultSharedPreferences(Chat_Service.this).getString("pref_username_key","")+" exception : "+error_message;

                                try {

                                    service.feedback(getSharedPreferences("Preferences", MODE_PRIVATE).getString("token", ""),err);

                                } catch (SocketTimeoutException e) {
                                    e.printStackTrace();
                                } catch (ConnectTimeoutException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                        }.execute();
                    }
                }
                return null;
			}
		}.execute();
	}
	
	/**
	 * Needs connection, pack and deliv from setconnectionServer. It registers the chat listener, a
	 * connection-state listener, the receipt providers, automatic receipts and deliv, and runs
	 * both after connect and when connectivity returns.
	 */
	public static void setConnection() {
			
		
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			
			connection.addPacketListener(pack, filter);
			
			
			// Tells Chat_Activity whether sending is possible: true on connected, authenticated
			// and reconnection success, false on closing, failure or a pending reconnect.
			connection.addConnectionListener(new ConnectionListener() {
				
				@Override
				public void reconnectionSuccessful() {
					
					try{
						Chat_Activity.setSend(true);
					}catch(Exception e){}
					
				}
				
				@Override
				public void reconnectionFailed(Exception arg0) {
					try{
						Chat_Activity.setSend(false);
					}catch(Exception e){}
					
				}
				
				@Override
				public void reconnectingIn(int arg0) {
					
					Log.d("pippo","reconnectingIn");
					Chat_Activity.setSend(false);
					
				}
				
				@Override
				public void connectionClosedOnError(Exception arg0) {
					try{
						Chat_Activity.setSend(false);
					}catch(Exception e){}
				}
				
				@Override
				public void connectionClosed() {
					try{
						Chat_Activity.setSend(false);
					}catch(Exception e){}
					
				}
				
				@Override
				public void connected(XMPPConnection arg0) {
					
					try{
						Chat_Activity.setSend(true);
					}catch(Exception e){}
				}
				
				@Override
				public void authenticated(XMPPConnection arg0) {
					
					Log.d("pippo","authenticated");
					
					try{
						Chat_Activity.setSend(true);
					}catch(Exception e){}
				}
			});
			
			Chat_Service.getConnection().addPacketListener(pack, filter);
			
					
			
			// Registers parsers for the receipt and receipt-request extensions so incoming
			// receipts reach the DeliveryReceiptManager.
			ProviderManager.addExtensionProvider("received",
					"urn:xmpp:receipts", new DeliveryReceipt.Provider());
		   

			ProviderManager.addExtensionProvider(
					"request",
					new DeliveryReceiptRequest().getNamespace(),
					new DeliveryReceiptRequest.Provider());
			
			// Automatic receipts answer incoming receipt requests, and deliv handles the receipts
			// that come back for sent messages.
			DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
			DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(deliv);
	
	}
	
	/**
	 * Detaches the chat and receipt listeners but leaves the connection itself as it is; any
	 * exception, such as a null connection before the first start, is printed.
	 */
	public static void removeListener(){
		try {
				connection.removePacketListener(pack);
				DeliveryReceiptManager.getInstanceFor(connection).removeReceiptReceivedListener(deliv);
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	/**
	 * Local time in yyyy-MM-dd HH:mm:ss with the default locale, a fixed-width form whose text
	 * order follows time order.
	 */
	private String getDateTime() {
		  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		  Date date = new Date();
		  return dateFormat.format(date);
	}
	
	/**
	 * Sends the BADGE_COUNT_UPDATE broadcast with the count, the package and the launcher
	 * activity, and sends nothing when no launcher activity is found.
	 */
	public static void setBadge(Context context, int count) {
		
	    String launcherClassName = getLauncherClassName(context);
	    if (launcherClassName == null) {
	        return;
	    }
	    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
	    intent.putExtra("badge_count", count);
	    intent.putExtra("badge_count_package_name", context.getPackageName());
	    intent.putExtra("badge_count_class_name", launcherClassName);
	    context.sendBroadcast(intent);
	    
	}
	
	/**
	 * Returns the first MAIN/LAUNCHER activity whose package matches this app's package, ignoring
	 * case, or null when none matches.
	 */
	public static String getLauncherClassName(Context context) {

	    PackageManager pm = context.getPackageManager();

	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
	    for (ResolveInfo resolveInfo : resolveInfos) {
	        String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
	        if (pkgName.equalsIgnoreCase(context.getPackageName())) {
	            String className = resolveInfo.activityInfo.name;
	            return className;
	        }
	    }
	    return null;

	}
}

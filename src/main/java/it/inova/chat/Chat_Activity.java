/*
 * Shows one XMPP chat conversation, loads its history from a local SQLite table, and sends and
 * receives messages over the shared connection that Chat_Service hands out. The conversation comes
 * from the launch Intent's extras: "to" is the peer, "id" is the row key with any "myphone"
 * removed, and "name" and "codicephoto" set the title and avatar. onCreate builds the listeners,
 * databases and adapter, and onResume then reloads the rows and registers the packet and receipt
 * listeners on the connection. onPause removes those listeners and finishes the activity. Incoming
 * messages and delivery receipts arrive off the UI thread, change the in-memory data list through
 * mHandler, and are written to CHAT_TEXT.
 */
package it.inova.chat;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.inova.c_new_versioon.Utils;
import it.obneno.mobile.database.DataBaseChat;
import it.obneno.mobile.database.Database;
import it.melvalin.watsy.R;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.linphone.LinphoneActivity;
import org.linphone.compatibility.Compatibility;

/**
 * Each message is held as a map with keys text, date, read, id and localuser, and getView reads
 * those keys to draw the row.
 */
public class Chat_Activity extends ActionBarActivity {

    /**
     * Created on the thread that builds the activity, so runnables posted from the packet and
     * receipt listeners run on the UI thread, where data and the adapter may be touched safely.
     */
    private Handler mHandler = new Handler();
    /**
     * Backs the SimpleAdapter. It is cleared and refilled from CHAT_TEXT on every onResume, and
     * entries are appended as messages are sent or received.
     */
    private List<Map<String, Object>> data;
    private SimpleAdapter simple;
    private EditText edit;
    /**
     * The Intent whose extras name the peer. onNewIntent replaces it, and onCreate falls back to
     * getIntent() only while it is still null.
     */
    private Intent intent = null;
    /**
     * Static so that the static setSend can switch these views. They are set from the layout in
     * onCreate.
     */
    static RelativeLayout connect_prog;
    private SharedPreferences defaultLinphonePreferences;
    static RelativeLayout connect;
    private XMPPTCPConnection connection;
    private static String to = "vuota";
    private SQLiteDatabase wcont;
    private PacketListener pack;
    private ListView lista;
    /**
     * Like wchat, this comes from getWritableDatabase on the same DataBaseChat, so reads and
     * writes use the same database. It is only assigned in onCreate, after the listeners that use
     * wchat have been built.
     */
    private SQLiteDatabase rchat;
    private SQLiteDatabase wchat;
    private static ImageButton send;
    private MediaPlayer mp_ric;
    private MediaPlayer mp_se;
    private DeliveryReceiptManager delivmen;
    private ReceiptReceivedListener deliv;


    /**
     * Clears the stored chat selection and, when LinphoneActivity is not active, starts it with
     * select_frag set to 1.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same four keys are removed in onOptionsItemSelected, so both ways out of the chat
        // leave Preferences_chat without the current peer.
        SharedPreferences perf = getSharedPreferences("Preferences_chat", MODE_PRIVATE);
        SharedPreferences.Editor edit = perf.edit();
        edit.remove("id");
        edit.remove("to");
        edit.remove("name");
        edit.remove("codicephoto");

        // commit writes synchronously, so the keys are gone before LinphoneActivity starts.
        edit.commit();


        if (LinphoneActivity.active == false) {
            Intent in = new Intent(this, LinphoneActivity.class);
            in.putExtra("select_frag", 1);
            startActivity(in);
        }
    }

    /**
     * Handles only the toolbar home button, which closes the keyboard, returns to
     * LinphoneActivity, clears the chat keys and finishes. For any other item it returns true
     * without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item)
    {
        boolean local = false;
        if(item.getItemId() == android.R.id.home)
        {
            Utils.closeKeyboard(this);
            if (LinphoneActivity.active == false) {
                Intent in = new Intent(this, LinphoneActivity.class);
                in.putExtra("select_frag", 1);
                startActivity(in);
            }
            SharedPreferences perf = getSharedPreferences("Preferences_chat", MODE_PRIVATE);
            SharedPreferences.Editor edit = perf.edit();
            edit.remove("id");
            edit.remove("to");
            edit.remove("name");
            edit.remove("codicephoto");
            edit.commit();
            finish();
        }
        else
        {
          local = true;
        }

        return local;
    }

    /**
     * Only stores the new Intent. The title, history and peer are read from it on the next
     * onResume, which follows onNewIntent.
     */
    @Override
    protected void onNewIntent(Intent intent1) {
        super.onNewIntent(intent1);

        Log.d("newint", "fatto" + intent1.getStringExtra("to"));
        intent = intent1;
    }

    /**
     * Marks the peer as no longer active in Chat_Service.active_chat and hides the soft keyboard,
     * using the EditText's window token.
     */
    @Override
    protected void onDestroy() {
            super.onDestroy();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Chat_Service.active_chat.put(intent.getStringExtra("to"), false);

    }

    /**
     * Detaches this activity from the shared connection and finishes it, so the chat is rebuilt
     * from onCreate the next time it is opened. Any exception, for example when the listeners were
     * never created, is only printed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            //rimuovo il reciver
            connection.removePacketListener(pack);
            Chat_Service.active_chat.put(intent.getStringExtra("to"), false);
            delivmen.removeReceiptReceivedListener(deliv);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreate and after onNewIntent. It marks the peer active, clears notifications,
     * registers listeners, reloads the history and sets the send controls from the connection
     * state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(intent.getStringExtra("name"));

        try {
            // Removes any entry for this peer from Chat_Service.map, then flags the peer as the
            // open chat in active_chat. Both are keyed by the "to" extra.
            if (Chat_Service.map.containsKey(intent.getStringExtra("to").toString())) {
                Chat_Service.map.remove(intent.getStringExtra("to").toString());
            }
            Chat_Service.active_chat.put(intent.getStringExtra("to"), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // cancelAll removes every notification the app has posted, not only those for this peer.
        NotificationManager manager_notif = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager_notif.cancelAll();
        // The connection is fetched again on each resume because Chat_Service owns it.
        // setConnection then attaches the packet filter, the receipt providers and the listeners
        // to it.
        connection = (XMPPTCPConnection) Chat_Service.getConnection();
        setConnection();

        data.clear();

        // Loads every stored row for this chat. The id extra has "myphone" removed, so "myphone42"
        // looks up id 42, which is the same key used when rows are inserted.
        Cursor cur = rchat.rawQuery("select * from CHAT_TEXT where id=?", new String[]{intent.getStringExtra("id").replace("myphone", "")});

        while (cur.moveToNext()) {
            final Cursor cursor = cur;
            // Rows stored with user "local_user" are the ones this device sent. Incoming rows
            // store the peer in user, so they render on the left.
            data.add(new HashMap<String, Object>() {
                {
                    put("text", cursor.getString(cursor.getColumnIndex("text")));
                    put("date", getTime(cursor.getString(cursor.getColumnIndex("data"))));
                    // read is stored as the text "true" or "false", and parseBoolean turns it back
                    // into the flag that chooses the double-tick or single-tick icon.
                    put("read", Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("read"))));
                    put("id", cursor.getString(cursor.getColumnIndex("id_chat_text")));
                    if (cursor.getString(cursor.getColumnIndex("user")).equals("local_user")) {
                        put("localuser", true);
                    } else {
                        put("localuser", false);
                    }
                }
            });
        }
        lista.setAdapter(simple);

        // Finishes 100 ms after start, before the 500 ms tick interval elapses, so it serves as a
        // one-shot delay. Calling setListAdapter after the ListView has laid out the reloaded rows
        // scrolls to the last message.
        new CountDownTimer(100, 500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                try {
                    setListAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        try {
            Chat_Service.resetBadge(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // With no connection the send button is disabled and the progress view is shown instead of
        // the input bar.
        if (connection!=null){
            setSend(connection.isConnected());
        }
        else{
            setSend(false);
        }
    }


    /**
     * Builds the window, avatar, listeners, databases and adapter. The listeners are not attached
     * here but in setConnection, which onResume calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before super.onCreate and setContentView, or the window rejects
        // it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        this.getWindow().setBackgroundDrawableResource(R.drawable.backgchat);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_);

        mp_ric = MediaPlayer.create(this, R.raw.suono_ricezione);
        mp_se = MediaPlayer.create(this, R.raw.send_chat);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        connect_prog = (RelativeLayout) findViewById(R.id.connetion_prog);
        connect = (RelativeLayout) findViewById(R.id.sendchat);

        Intent intent_service = new Intent(this, Chat_Service.class);

        //se non è attivo faccio partire il servizio
        if (isMyServiceRunning(Chat_Service.class) == false) {
            startService(intent_service);
        }

        if (intent == null) {
            intent = getIntent();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Screens 320 px wide or narrower get 50×50 avatars. Wider screens get a 100×100
        // placeholder, or the contact photo at its own size.
        final Display display=getWindowManager().getDefaultDisplay();
        final int widthScreenuser = display.getWidth();
        display.getHeight();
        Bitmap drawablephoto = null;
        Drawable photo = null;
        // With no codicephoto extra, the packaged unknown-avatar drawable is scaled and used as
        // the logo.
        if(getIntent().getStringExtra("codicephoto")==null || getIntent().getStringExtra("codicephoto").equals("")){
            Drawable advlogo = getResources().getDrawable(R.drawable.avatar_unknownsmall);
            Bitmap mutableuser = ((BitmapDrawable) advlogo).getBitmap();
            if (widthScreenuser <= 320) {
                photo = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(mutableuser, 50, 50, true));
            } else {
                photo = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(mutableuser, 100, 100, true));
            }
        }else {
            try {
                // Decodes the contact picture named by codicephoto. If decoding yields null, the
                // block below falls back to the unknown-avatar drawable.
                InputStream inputS = Compatibility.getContactPictureInputStream(getContentResolver(), getIntent().getStringExtra("codicephoto").toString());
                drawablephoto = BitmapFactory.decodeStream(inputS);
            }catch (Exception e){
                if (widthScreenuser <= 320 && drawablephoto != null) {
                    photo = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(drawablephoto, 50, 50, true));
                } else {
                    photo = new BitmapDrawable(getResources(), drawablephoto);
                }
            }
            if (drawablephoto!=null) {
                if (widthScreenuser <= 320) {
                    photo = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(drawablephoto, 50, 50, true));
                } else {
                    photo = new BitmapDrawable(getResources(), drawablephoto);
                }
            }else {
                Drawable advlogo = getResources().getDrawable(R.drawable.avatar_unknownsmall);
                Bitmap mutableuser = ((BitmapDrawable) advlogo).getBitmap();
                if (widthScreenuser <= 320) {
                    photo = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(mutableuser, 50, 50, true));
                } else {
                    photo = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(mutableuser, 100, 100, true));
                }
            }
        }

        getSupportActionBar().setLogo(photo);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d25695")));

        connection = (XMPPTCPConnection) Chat_Service.getConnection();

//        setting delivery receipt

        try {
            // If the connection is null or getInstanceFor fails, delivmen stays null, and the
            // later uses of it fall into their own try/catch blocks.
            delivmen = DeliveryReceiptManager.getInstanceFor(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each receipt carries the packet id of a message sent from here, and Aggiorna uses it to
        // flip that row to read.
        deliv = new ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
                Aggiorna(receiptId);
            }
        };

        if (connection != null && connection.isConnected()) {
        }
        pack = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // Runs on the connection's thread, not the UI thread, so the new row and the adapter
                // refresh are posted through mHandler. The filter in setConnection passes only
                // chat-type messages, which makes the cast hold.
                final Message message = (Message) packet;
                if (message.getBody() != null) {
                    //salvo il messaggio
                    String from[] = message.getFrom().split("\\/");
                    from[0] = from[0].replace("@" + Chat_Service.service, "");
                    Log.d("test", from[0] + "");
                    //se sono attivo nella chat aggiorno la list
                    if (intent.getStringExtra("to").equals(from[0])) {
                        // The new row is appended on the UI thread. The database insert below runs
                        // on the listener thread and may finish before the row is visible.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                        data.add(new HashMap<String, Object>() {
                            {
                                put("text", message.getBody());
                                put("localuser", false);
                                put("id", message.getPacketID());
                                put("read", false);
                                put("date", getTime(getDateTime()));
                            }
                        });
                            }
                        });
                        // The receive sound plays only while the input field is on screen and the
                        // ringer is in normal mode. Silent and vibrate play nothing.
                        if (edit.isShown()) {
                            AudioManager audioManager1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                            switch (audioManager1.getRingerMode()) {
                                case AudioManager.RINGER_MODE_NORMAL:
                                    mp_ric.start();
                                    break;
                                case AudioManager.RINGER_MODE_SILENT:
                                    break;
                                case AudioManager.RINGER_MODE_VIBRATE:
                                    break;
                            }
                        }
                        // Incoming rows keep the peer in user and "local_user" in dest, with read
                        // "false". This is the reverse of outgoing rows, and onResume relies on it
                        // to tell the two apart.
                        wchat.execSQL("insert into CHAT_TEXT (id,text,user,dest,read,id_chat_text,data) values(?,?,?,'" + "local_user" + "', '" + "false" + "' ,? ,?)", new String[]{intent.getStringExtra("id").replace("myphone", ""), message.getBody(), intent.getStringExtra("to"), message.getPacketID(), getDateTime()});


                        // Posted after the add, so the adapter refresh and the scroll to the
                        // bottom run once the new row is in data.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setListAdapter();
                            }
                        });
                    }
                }
            }
        };
        defaultLinphonePreferences = PreferenceManager.getDefaultSharedPreferences(Chat_Activity.this);


        // Two helpers are opened here. DataBaseChat backs wchat and rchat, and Database backs
        // wcont.
        DataBaseChat writeChat = new DataBaseChat(this);

        Database database = new Database(this);

        wchat = writeChat.getWritableDatabase();


        wcont = database.getWritableDatabase();


        lista = (ListView) findViewById(R.id.listView1);
        edit = (EditText) findViewById(R.id.editText1);
        data = new ArrayList<Map<String, Object>>();
        // The "name" binding does nothing useful for these rows. Every visible field is set in the
        // getView override from the row map.
        simple = new SimpleAdapter(this, data,R.layout.row_chat,new String[] { "name" },new int[] { R.id.name }){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Outgoing rows show on the right with the outgoing bubble and a tick: double tick
                // when read, single tick when not. Incoming rows show on the left with no tick.
                HashMap<String, Object> my = (HashMap<String, Object>) data.get(position);


                LinearLayout lin = (LinearLayout) row.findViewById(R.id.row_chat_ex);
                LinearLayout lin_int = (LinearLayout) row.findViewById(R.id.row_chat_int);


                ImageView image = (ImageView) row.findViewById(R.id.imageView1);
                TextView textView = (TextView) row.findViewById(R.id.textView1);

                TextView date = (TextView) row.findViewById(R.id.textView2);
                textView.setText((String) my.get("text"));
                date.setText((String) my.get("date"));

                LinearLayout left = (LinearLayout) row.findViewById(R.id.left_chat);
                LinearLayout right = (LinearLayout) row.findViewById(R.id.right_chat);
                if ((Boolean) my.get("localuser") == true) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                    lin.setGravity(Gravity.RIGHT);
                    textView.setTextColor(getResources().getColor(R.color.bianco));
                    lin_int.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_out_new));
                    if ((Boolean) my.get("read") == true) {
                        image.setVisibility(View.VISIBLE);
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_all_black_48dp));
                    } else {
                        image.setVisibility(View.VISIBLE);
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_black_48dp));
                    }
                } else {
                    right.setVisibility(View.GONE);
                    left.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);

                    lin.setGravity(Gravity.LEFT);
                    textView.setTextColor(getResources().getColor(R.color.watsycolortext));

                    lin_int.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_in_new));
                }
                return row;
            }




        };

        lista.setAdapter(simple);

        rchat = writeChat.getWritableDatabase();


        send = (ImageButton) findViewById(R.id.button1);
        // Ignores an empty field. Otherwise it records the chat in CHAT_WATSY, sends the message
        // with a receipt request, lists and stores it, clears the field and plays the send sound.
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (edit.getText().toString().equals("") == false) {
                    final String to = intent.getStringExtra("to");
                    try {
                        // The insert is wrapped so that a failure, for example when the chat row
                        // already exists, is only printed and sending goes on.
                        wchat.execSQL("insert into CHAT_WATSY (id,name,image,user) values(?,?,?,?)", new String[]{intent.getStringExtra("id").replace("myphone", ""), intent.getStringExtra("name"), String.valueOf(intent.getStringExtra("codicephoto")), String.valueOf(intent.getStringExtra("to"))});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    final String text = edit.getText().toString();

                    AudioManager audioManager1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    try {
                        Log.d("to", to + "");

                        // The bare peer name from the "to" extra is turned into a full address by
                        // appending "@" and Chat_Service.service. This is the reverse of the
                        // stripping done in processPacket.
                        final Message msg = new Message(to + "@" + Chat_Service.service, Message.Type.chat);
                        msg.setBody(text);

                        // Adds the receipt request to the packet before sending. The packet id,
                        // which is also the row id, is what the receipt will carry back to
                        // Aggiorna.
                        DeliveryReceiptManager.addDeliveryReceiptRequest(msg);


                        // Aggiorna is synchronized on this activity too: a receipt that comes back at
                        // once waits until the message below is listed and stored.
                        synchronized (Chat_Activity.this) {
                        Chat_Service.getConnection().sendPacket(msg);

                        data.add(new HashMap<String, Object>() {
                            {
                                put("text", text);
                                put("localuser", true);
                                put("id", msg.getPacketID());
                                put("read", false);
                                put("date", getTime(getDateTime()));
                            }
                        });

                        setListAdapter();
                        // Stores the row with user "local_user", dest the peer and read "false".
                        // The text is read again from the field, which is only cleared after this
                        // block.
                        wchat.execSQL("insert into CHAT_TEXT (id,text,user,dest,read,id_chat_text,data) values(?,?, '" + "local_user" + "',?,'" + "false" + "', ?,  ?)", new String[]{intent.getStringExtra("id").replace("myphone", ""), edit.getText().toString(), String.valueOf(to), String.valueOf(msg.getPacketID()), getDateTime()});
                        }
                        edit.setText("");
                        switch (audioManager1.getRingerMode()) {
                            case AudioManager.RINGER_MODE_NORMAL:
                                mp_se.start();
                                break;
                            case AudioManager.RINGER_MODE_SILENT:
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                break;
                        }
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        send.setVisibility(View.VISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
        send.startAnimation(slideUp);

        // ALWAYS_SCROLL makes the list jump to the bottom whenever its data changes.
        lista.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // keep the list scrolled to the bottom when the keyboard opens
        setListenerToRootView();

        if (connection!=null){
            setSend(connection.isConnected());
        }
        else{
            setSend(false);
        }
    }

    /**
     * Current local time in the storage format used for the data column of CHAT_TEXT.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Converts a stored "yyyy-MM-dd HH:mm:ss" value into the display form "d MMM yyyy   HH:mm",
     * lowercased, so the month abbreviation appears in lower case and the seconds are dropped.
     */
    private String getTime(String date1) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String stringa = null;
        try {

            Date date = dateFormat.parse(date1);
            stringa = new SimpleDateFormat("d MMM yyyy   HH:mm")
                    .format(date);


        } catch (ParseException e) {

            e.printStackTrace();
        }
        return stringa.toLowerCase();
    }

    /**
     * Every refresh passes through here. It notifies the adapter and selects the last position,
     * which scrolls the list to the newest message.
     */
    private void setListAdapter() {
        Log.d("setListAdapter", "fatto");
        simple.notifyDataSetChanged();
        lista.setSelection(simple.getCount()-1);
    }

    /**
     * Does nothing when the connection is null. Otherwise it adds the chat-type packet listener
     * and registers the receipt providers, so "received" and "request" extensions are parsed. It
     * also turns on automatic receipts and adds the receipt listener. onPause removes the two
     * listeners again.
     */
    public void setConnection() {

        if (connection != null) {
            PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
            Chat_Service.getConnection().addPacketListener(pack, filter);
            ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
            ProviderManager.addExtensionProvider("request", new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());

            delivmen.enableAutoReceipts();
            delivmen.addReceiptReceivedListener(deliv);

        }
    }

    /**
     * Called from the receipt listener. It marks the row read in the database, then posts the
     * change of the list data and the refresh to the UI thread. A null id changes nothing.
     */
    public synchronized void Aggiorna(final String id) {
        if (id != null) {
            // The update runs on the listener thread. Only the in-memory list and the adapter are
            // moved to the UI thread.
            wchat.execSQL("update CHAT_TEXT  set read=" + "'true'" + " where id_chat_text=?", new String[]{id});

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Every entry with a matching id is marked read. Received rows also have ids,
                    // so a matching receipt id would mark them as well.
                    for (Map<String, Object> my : data) {
                        if (my.get("id").toString().equals(id)) {
                            my.put("read", true);
                        }
                    }
                    setListAdapter();
                }
            });
        }
    }


    /////////////////////////// Watch for keyboard  attivo
    boolean isOpened = false;

    /**
     * The layout listener fires on every layout pass. The flag ensures the list is scrolled only
     * on the transition from closed to open, not on every pass while the keyboard stays up.
     */
    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The decor root keeps the full window height while the content view shrinks for
                // the keyboard. For example, 1920 − 1200 = 720 exceeds 100, so the keyboard counts
                // as open.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...


                    if (isOpened == false) {
                        Log.d("chat_acti", "scroll");
                        setListAdapter();

                    }
                    isOpened = true;
                } else if (isOpened == true) {

                    isOpened = false;

                }
            }
        });
    }

    /**
     * Compares class names against every running service that ActivityManager reports, with no
     * limit on the list size.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag passes through the background step unchanged, so that the views are switched in
     * onPostExecute on the UI thread. Any exception from the static views, such as when they have
     * not been set yet, is swallowed.
     */
    public static void setSend(boolean enab) {

        new AsyncTask<Boolean, Boolean, Boolean>() {

            @Override
            protected Boolean doInBackground(Boolean... params) {
                return params[0];
            }

            @Override
            protected void onPostExecute(Boolean b) {
                super.onPostExecute(b);
                try {
                    // True shows the send bar and hides the connection progress view, and false
                    // does the reverse. The button is enabled to match.
                    if (b) {
                        connect.setVisibility(View.VISIBLE);
                        connect_prog.setVisibility(View.GONE);
                    } else {
                        connect_prog.setVisibility(View.VISIBLE);
                        connect.setVisibility(View.GONE);
                    }
                    send.setEnabled(b);
                } catch (Exception e) {

                }
            }
        }.execute(enab);
    }
}

/*
 * Shows the user's contacts in a two-tab pager and builds an alphabetised contact list that merges
 * phone-book entries with the verified numbers stored in the local RubricaNumeriVerificati table.
 * The nested Rubrica task reads every phone number on the device, normalises it, sends the batch
 * to the web service and rewrites that table with the returned buddies. Its onPostExecute then
 * calls setAllContact unless contattiwatsy is set. setAllContact queries the phone book, looks up
 * each name's tipo in the table, appends table names missing from the phone book, sorts everything
 * by lower-cased name and hands the result to ContactsListAdapter. The adapter draws section
 * letters from an AlphabetIndexer built over the same sorted names, and lets the user pick one of
 * a contact's verified private numbers, which is saved under the "recall" preference.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.obneno.mobile.utility.ApplicationObserver;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.Contacts;
import it.melvalin.webservice.model.WatsyBuddy;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.linphone.Contact;
import org.linphone.LinphoneUtils;
import org.linphone.compatibility.Compatibility;
import org.linphone.mediastream.Version;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the state shared by setAllContact, the nested adapters and the Rubrica task; the list
 * fields are rebuilt on each setAllContact call and read later by ContactsListAdapter.getView.
 */
public class Contacts_Fragment extends Fragment {


    Rubrica rub;

    /**
     * mydialog is made visible by Rubrica.onPreExecute and hidden in onPostExecute; contain
     * receives the empty-list message in setAllContact.
     */
    RelativeLayout contain, mydialog;

    private ViewPager pager;
    /**
     * Contacts built by setAllContact: phone-book rows first, then verified-only names appended;
     * this same object is sorted in place and given to the adapter.
     */
    private List<Contact> listawat;
    /**
     * Distinct names read from RubricaNumeriVerificati; getView uses it to choose the cell layout,
     * so it must be filled before the adapter draws any row.
     */
    private List<String> listaver;
    /**
     * Built over the sorted names in setAllContact; ContactsListAdapter delegates every section
     * lookup to it, so its order must match the adapter's list.
     */
    AlphabetIndexer indexer;

    /**
     * The number-picker dialog currently shown; it is assigned just before show(), which lets the
     * item-click listener dismiss it.
     */
    private AlertDialog alert = null;
    private ListView contactsList;

    /**
     * Closed in onDestroy when set; setAllContact declares a local cursor of the same name instead
     * of using this field.
     */
    Cursor sipContactsCursor;
    private EditText editSearchText;

    private TextWatcher textWatcher;
    /**
     * When false, Rubrica.onPostExecute rebuilds the list with setAllContact after the table
     * refresh.
     */
    private boolean contattiwatsy = false;

    private PagerSlidingTabStrip tabs;
    SharedPreferences shared;
    /**
     * After setAllContact this refers to the same list object as listawat, not a separate copy.
     */
    private List<Contact> copy;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.contacts_list, container, false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.button_contacts));



        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setIndicatorColor(getResources().getColor(R.color.watsycolortext));

        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the tab pages owned by this fragment rather than by the
        // activity.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the current screen density; for example, at density 2.0 the
        // margin is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The strip reads the page count and titles from the pager's adapter, so the adapter is
        // set first.
        tabs.setViewPager(pager);


        ImageButton add = (ImageButton) view.findViewById(R.id.buttonadd);
        add.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_to_top);
        add.startAnimation(anim);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contenitore_Fragment is started as an activity, with "type" set to 0 as an
                // extra.
                Intent intent = new Intent(getActivity(), Contenitore_Fragment.class);
                intent.putExtra("type",0);
                startActivity(intent);



            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sipContactsCursor != null) {
            sipContactsCursor.close();
        }
    }


    /**
     * When WebService.checkDeviceConnection is false, only a no-connection dialog is shown.
     * Otherwise the method rebuilds listawat, listaver and indexer and installs a new
     * ContactsListAdapter on contactsList. It is called from onPostExecute, so all its database
     * and content-provider queries run on the UI thread.
     */
    private void setAllContact() {

        if (WebService.checkDeviceConnection(getActivity())) {
            List<String> name = new ArrayList<String>();


            listawat = new ArrayList<Contact>();

            final String[] projection1 = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data.PHOTO_ID, ContactsContract.Data.MIMETYPE};


            // Matches phone rows that have a number, or SIP entries: the SipAddress kind from
            // Gingerbread on, and before that an IM entry whose custom protocol is "sip" in lower
            // case.
            String req = ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL";
            if (Version.sdkAboveOrEqual(Build.VERSION_CODES.GINGERBREAD)) {
                req += " OR " + "(" + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS + " IS NOT NULL)";

            } else
                req += " OR " + "(" + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "' AND lower(" + ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL + ") = 'sip')";


            // The outer parentheses make the display-name test apply to both OR branches. Each
            // matching data row gives one Contact, so a person with two numbers appears twice.
            final String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " IS NOT NULL AND (" + req + ")";

            final Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection1, selection, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            while (cursor.moveToNext()) {
                Uri ur = null;
                Contact con = null;
                // ur is non-null only for rows with a PHOTO_ID. It decides which Contact
                // constructor is used, and getView loads the picture by contact id when
                // getPhotoUri is non-null.
                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID)) != null) {
                    ur = Uri.parse(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)));
                }
                if (ur != null) {
                    final String[] projection2 = new String[]{"_id", "nome", "privateNumber", "online", "label",
                            "sipUri", "numero", "codicephoto", "tipo"};
                    // Looks up this name with tipo '0'. Single quotes are doubled so they stay
                    // inside the SQL literal; for example, D'Amico becomes 'D''Amico'.
                    String WHERE = "tipo" + " ='" + "0" + "' And " + "nome" +
                            " ='" +
                            cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)).replaceAll("\'", "\'\'") + "'";
                    Cursor sipContactsCursor1 = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection2, WHERE,
                            null, null, null, null);
                    // Default tipo when the table has no tipo-0 row for this name.
                    String tipo= "2";

                    try {

                        if (sipContactsCursor1.moveToFirst()) {

                         tipo = sipContactsCursor1.getString(sipContactsCursor1
                                    .getColumnIndex("tipo"));
                        }
                        con = new Contact(cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Data.CONTACT_ID)), cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Data.DISPLAY_NAME)),ur,tipo);
                    }catch (Exception e){

                    }
                    finally {
                        // Each per-row lookup cursor is closed here, whether or not the Contact
                        // was built.
                        sipContactsCursor1.close();
                    }

                } else {

                    // Same lookup as in the photo branch; only the Contact constructor differs,
                    // because there is no photo marker.
                    final String[] projection2 = new String[]{"_id", "nome", "privateNumber", "online", "label",
                            "sipUri", "numero", "codicephoto", "tipo"};
                    String WHERE = "tipo" + "='" + "0" + "' and " + "nome" + " ='" +
                            cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)).replaceAll("\'", "\'\'") + "'";
                    Cursor sipContactsCursor1 = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection2, WHERE,
                            null, null, null, null);
                    String tipo= "2";

                    try {
                        if (sipContactsCursor1.moveToFirst()) {

                            tipo = sipContactsCursor1.getString(sipContactsCursor1
                                    .getColumnIndex("tipo"));
                        }
                        con = new Contact(cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Data.CONTACT_ID)), cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Data.DISPLAY_NAME)),tipo);

                    }catch (Exception e){

                    }

                    finally {
                        sipContactsCursor1.close();
                    }

                }


                listawat.add(con);
            }

            copy =listawat;

            final String[] projection = new String[]{"_id", "nome", "privateNumber", "online", "label",
                    "sipUri", "numero", "codicephoto", "tipo"};
            // Case-insensitive ordering, so "anna" and "Bruno" sort as A then B.
            String sortOrder = "nome" + " COLLATE NOCASE ASC";

            // Grouping by nome reads each name in the table once. This local variable shadows the
            // field of the same name.
            Cursor sipContactsCursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, null, null,
                    "nome", null, sortOrder);


            // This is the same list object, not a copy, so contacts appended to listawat below are
            // also sorted and shown.
            List<Contact> listawatcop = listawat;
            if (listawat!=null){
                // Collects the names of phone-book contacts, used below to spot verified names
                // that have no phone-book entry.
                for (int ind = 0; ind < listawat.size(); ind++) {
                    name.add(listawat.get(ind).getName());

                }}
            listaver = new ArrayList<String>();
            while (sipContactsCursor.moveToNext()) {
                listaver.add(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("nome")));

            }


            // verified numbers whose name is not in the phone book are added as separate contacts
            for (String namew : listaver) {
                // name.contains is a linear scan, so this step grows with the number of table
                // names times the number of phone-book rows.
                if (!name.contains(namew)) {

                    // Same quote doubling as in the earlier lookups; here tipo is not filtered, so
                    // every row stored under this name is read.
                    String where = "nome" + "='" + namew.replace("\'", "\'\'") + "'";


                    sipContactsCursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, where, null,
                            "nome", null, sortOrder);

                    while (sipContactsCursor.moveToNext()) {
                        // Built from the table's _id, nome and tipo. The "g21" literal matches the
                        // type that getView tests to show the g21 icon.
                        Contact cont = new Contact(sipContactsCursor.getString(sipContactsCursor
                                .getColumnIndex("_id")), sipContactsCursor.getString(sipContactsCursor
                                .getColumnIndex("nome")), "g21", null, sipContactsCursor.getString(sipContactsCursor.getColumnIndex("tipo")));


                        listawat.add(cont);

                    }
                    cursor.close();
                    sipContactsCursor.close();
                }

            }

            List<String> order = new ArrayList<String>();
            if (listawat!=null){
            // Sorted in place with CustomComparator; both the indexer below and the adapter depend
            // on this order.
            Collections.sort(listawatcop, new CustomComparator());
            for (Contact contact : listawatcop) {
                order.add(contact.getName());
            }}

            String[] columns = new String[]{"nome"};
            // AlphabetIndexer works over a cursor column, so the sorted names are placed in a
            // one-column cursor.
            MatrixCursor cur = new MatrixCursor(columns);
            for (String nameord : order) {
                cur.addRow(new Object[]{nameord});
            }

            // Gives 27 sections: section 0 is the space and sections 1 to 26 are the letters A to
            // Z.
            indexer = new AlphabetIndexer(cur, 0, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            cur.close();


           // When there are no contacts, a bold message is added to contain; the empty adapter is
           // still installed below.
           if(listawatcop.size()==0){

               TextView text = new TextView(getActivity());
               text.setText(R.string.listavuota);
               text.setTextSize(18);
               text.setPadding(10,10,10,10);
               text.setTypeface(null, Typeface.BOLD);
               contain.addView(text);
           }


            ContactsListAdapter adap = new ContactsListAdapter(listawatcop);
            adap.notifyDataSetChanged();
            contactsList.setAdapter(adap);
        }

        else{
            // Without a connection the list is not rebuilt; this dialog only offers a close
            // button.
            AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
            buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
            buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
            buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            buildErrorDialog.show();}
    }


    /**
     * Adapter over the sorted contact list. It inflates a new row on every call without reusing
     * convertView, and answers SectionIndexer queries from the fragment's indexer.
     */
    class ContactsListAdapter extends BaseAdapter implements SectionIndexer {
        List<Contact> contactsList;
        String[] sections;

        TextView separator;
        LinearLayout layout;
        HashMap<String, Integer> alphaIndexer;
        private int margin;
        private Bitmap bitmapUnknown;


        ContactsListAdapter(List<Contact> contactsList) {
            this.contactsList = contactsList;
            // 10 dp converted to pixels, used as row padding around the separator.
            margin = LinphoneUtils.pixelsToDpi(Contacts_Fragment.this.getResources(), 10);
            // The default avatar is decoded once per adapter and reused for every row without a
            // photo.
            bitmapUnknown = BitmapFactory.decodeResource(Contacts_Fragment.this.getResources(), R.drawable.avatar_unknownsmall);
        }

        @Override
        public int getCount() {
            return contactsList.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return contactsList.get(arg0).getName();
        }

        @Override
        public long getItemId(int arg0) {

            // Every row reports id 0, so rows can only be told apart by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            final Contact cont = contactsList.get(position);
            // The plain cell is used only for contacts with no type whose name is not in listaver.
            // All other contacts get contact_cell1 with the tappable forwatsy icon.
            if (cont.getType() == null && !listaver.contains(cont.getName())) {
                view = inflater.inflate(R.layout.contact_cell, parent, false);

                TextView name = (TextView) view.findViewById(R.id.name);
                name.setText(cont.getName());


            } else {

                view = inflater.inflate(R.layout.contact_cell1, parent, false);
                TextView name = (TextView) view.findViewById(R.id.name);
                ImageView img = (ImageView) view.findViewById(R.id.forwatsy);
                name.setText(cont.getName());

                // The g21 icon is set only when the user's own "tipo" preference is "wg21" and the
                // contact either has type g21 or has tipo 0.
                if (cont.getType() != null)
                    if (cont.getType().equals("g21") && shared.getString("tipo", "").equals("wg21")) {
                        img.setImageResource(R.drawable.icon_g21_1);
                        name.setText(cont.getName());
                    }

                if (cont.getTipo().equals("0") && shared.getString("tipo", "").equals("wg21")) {
                    img.setImageResource(R.drawable.icon_g21_1);
                    name.setText(cont.getName());
                }


                // Tapping the icon lists every privateNumber stored under this contact's name and
                // saves the one chosen.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();

                        final View view = inflater.inflate(R.layout.listwatsy, null);

                        builder.setView(view);
                        builder.setCancelable(false);
                        ListView lista = (ListView) view.findViewById(R.id.listView_watsy);
                        TextView title = (TextView) view.findViewById(R.id.textView_name);


                        final String[] projection = new String[]{"_id", "nome", "privateNumber", "online", "label",
                                "sipUri", "numero", "codicephoto", "tipo"};
                        String sortOrder = "nome" + " COLLATE NOCASE ASC";
                        String where = "nome" + "='" + cont.getName().replace("\'", "\'\'") + "'";

                        // No grouping here, so each verified row for the name gives one entry in
                        // the picker.
                        Cursor sipContactsCursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, where,
                                null, null, null, sortOrder);
                        ArrayList<String> numwatsy = new ArrayList<String>();
                        title.setText(cont.getName());
                        while (sipContactsCursor.moveToNext()) {
                            numwatsy.add(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("privateNumber")));
                        }
                        lista.setAdapter(new ListAdap(numwatsy));

                        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                TextView text = (TextView) arg1.findViewById(R.id.textView_row);
                                // The chosen number is saved under "recall" in the Preferences
                                // file; commit writes synchronously before the dialog is
                                // dismissed.
                                SharedPreferences shared = getActivity().getSharedPreferences("Preferences", android.content.Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = shared.edit();
                                editor.putString("recall", text.getText().toString());
                                editor.commit();
                                // alert was assigned before show(), so when an item is clicked it
                                // refers to this dialog.
                                alert.dismiss();
                            }
                        });
                        builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


                        alert = builder.create();
                        // Removes the spacing around the custom view.
                        alert.setView(view, 0, 0, 0, 0);
                        alert.show();

                        // The numbers are already copied into numwatsy, so the cursor can be
                        // closed while the dialog stays open.
                        sipContactsCursor.close();
                    }
                });
            }
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // The picture comes from one of three sources: the contact-id picture when getPhotoUri
            // is set, else the picture for getCodicefoto, else the default avatar. In the second
            // branch a null decode falls back to avatar_unknown_small.
            if (cont.getPhotoUri() == null && cont.getCodicefoto()==null) {
                icon.setImageBitmap(bitmapUnknown);
            }
            else {
                if (cont.getPhotoUri() != null) {
                    InputStream input =
                            Compatibility.getContactPictureInputStream(getActivity().getContentResolver(),
                                    cont.getID());
                    icon.setImageBitmap(BitmapFactory.decodeStream(input));

                } else {
                    InputStream input = Compatibility.getContactPictureInputStream(getActivity().getContentResolver(), cont.getCodicefoto());
                    final Bitmap image = BitmapFactory.decodeStream(input);
                    if (image != null) {
                        icon.setImageBitmap(image);

                    } else {
                        icon.setImageResource(R.drawable.avatar_unknown_small);

                    }
                }
            }
            separator = (TextView) view.findViewById(R.id.separator);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            // Example: with the sorted names Anna, Andrea, Bruno, rows 0 and 1 fall in section A,
            // whose first position is 0. So only row 0 shows "A", and row 2 shows "B".
            int section = getSectionForPosition(position);

            // the separator letter is shown only on the first row of each section
            if (getPositionForSection(section) != position) {
                separator.setVisibility(View.GONE);
                // Rows inside a section get equal top and bottom padding; the first row of a
                // section drops its top padding because the separator sits above it.
                layout.setPadding(0, margin, 0, margin);

            } else {

                separator.setVisibility(View.VISIBLE);

                // An empty name skips the substring call, which would throw on a string of length
                // 0.
                if (cont.getName().length() != 0) {

                    separator.setText(cont.getName().substring(0, 1).toUpperCase());
                }
                layout.setPadding(0, 0, 0, margin);
            }
            return view;
        }
        @Override
        public int getPositionForSection(int section) {

            // Sections come from the indexer built in setAllContact, so a new adapter is only
            // correct together with a rebuilt indexer.
            return indexer.getPositionForSection(section);
        }
        @Override
        public int getSectionForPosition(final int position) {
            return indexer.getSectionForPosition(position);
        }
        @Override
        public Object[] getSections() {
            return indexer.getSections();
        }
    }

    /**
     * Two fixed pages: all contacts and the second page. FragmentStatePagerAdapter may destroy and
     * recreate page fragments, so getItem returns a new instance on every call.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles are resolved with getString when the adapter is constructed, which needs the
         * fragment attached; creation inside onCreateView meets that.
         */
        private final String[] TITLES = {getString(R.string.button_all_contacts), "Watsy"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            Fragment fragment;
            switch (arg0) {
                case 0:
                    fragment = new Contatti_Tutti_fragment();
                    break;
                case 1:
                    fragment = new Contatti_Wasty_fragment();
                    break;
                // Any position other than 1 gets the all-contacts page.
                default:
                    fragment = new Contatti_Tutti_fragment();
                    break;
            }
            return fragment;

        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position must be 0 or 1, matching getCount.
            return TITLES[position];
        }
    }



    /**
     * Compares lower-cased names, so "anna" comes before "Bruno"; a null name makes compare throw.
     */
    public class CustomComparator implements Comparator<Contact> {

        @Override
        public int compare(Contact object1, Contact object2) {
            return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
        }
    }

    /**
     * Shows one string per row using row_alert. The number-picker listener reads the text back
     * from textView_row, because getItem returns null.
     */
    class ListAdap extends BaseAdapter {

        List<String> list;

        ListAdap(List<String> list) {

            this.list = list;
        }


        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_alert, null, false);
            TextView text = (TextView) view.findViewById(R.id.textView_row);
            text.setText(list.get(arg0));
            return view;
        }
    }

    /**
     * AsyncTask that uploads the device's numbers and rewrites RubricaNumeriVerificati.
     * onPreExecute must create the maps and open db before doInBackground uses them, and AsyncTask
     * runs it first. onPostExecute then rebuilds the list on the UI thread.
     */
    class Rubrica extends AsyncTask<Void, String, String> {


        /**
         * Maps a normalised number to its phone-book display name; updateWatsyContactinDb uses it
         * to name returned buddies by their cell number.
         */
        private HashMap<String, String> hashContatti;
        /**
         * Maps a normalised number to a contact id, set only when the contact has a photo; the id
         * is stored as codicephoto.
         */
        private HashMap<String, String> hashphoto;
        /**
         * nazioneUtil, numeroconareacode and prefixUtil are outputs of Separa_Numeri and are read
         * right after each call. prefisso is the saved country prefix, used for numbers without a
         * parseable one.
         */
        private String idphoto, prefisso, nazioneUtil, numeroconareacode;
        private int prefixUtil;
        private PhoneNumberUtil phoneUtil;
        private Phonenumber.PhoneNumber phonenumber;
        private SQLiteDatabase db;
        private Contacts contacts;
        private ProgressDialog progress;

        @Override
        protected String doInBackground(Void... params) {

            // Any exception from the sync is swallowed; onPostExecute runs either way and sets
            // rubfull.
            try {
                sincronizza();
            } catch (Exception e) {
            }

            return null;
        }

        public void sincronizza() {
            contacts = new Contacts();
            // Reads all phone rows on the device, with every column.
            Cursor cursorPhones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            cursorPhones.moveToFirst();
            SharedPreferences shared = getActivity().getSharedPreferences("Preferences", android.content.Context.MODE_PRIVATE);


            // The saved prefix, or "39" when none is stored; it is sent with numbers that lack a
            // parseable international prefix.
            prefisso = shared.getString("prefisso_salvato", "39");

            do {
                // idphoto holds the contact id only for rows with a photo, so hashphoto maps
                // numbers only to ids that have pictures.
                if (cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID)) != null)
                    idphoto = cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                else
                    idphoto = null;
                String nomeContatto = cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                // Spaces are removed first, so "+39 333 1234567" becomes "+393331234567".
                String number = cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");

                // The 00 international form becomes +; for example, 0039333... becomes +39333...
                // and so takes the parsing branch.
                if (number.startsWith("00")) {
                    number = number.replaceFirst("00", "+");
                }

                WatsyBuddy wb;
                if (number.startsWith("+")) {
                    try {
                        Separa_Numeri(number);

                        // The key is the national part with dashes and whitespace removed; the
                        // buddy carries the parsed country code separately.
                        hashContatti.put(StringUtils.deleteWhitespace(numeroconareacode.replaceAll("-", "")), nomeContatto);
                        hashphoto.put(StringUtils.deleteWhitespace(numeroconareacode.replaceAll("-", "")), idphoto);
                        wb = new WatsyBuddy(StringUtils.deleteWhitespace(numeroconareacode.replaceAll("-", "")), Integer.toString(prefixUtil), "", "", "", null);
                        contacts.add(wb);

                    } catch (NumberParseException e) {

                        // A + number that cannot be parsed is kept whole and sent with the saved
                        // prefix.
                        hashContatti.put(number.replaceAll("-", ""), nomeContatto);
                        hashphoto.put(number.replaceAll("-", ""), idphoto);
                        wb = new WatsyBuddy(StringUtils.deleteWhitespace(number.replaceAll("-", "")), prefisso, "", "", "", null);
                        contacts.add(wb);
                    }
                } else {
                    // Local-format numbers are keyed as typed, minus dashes, and sent with the
                    // saved prefix.
                    hashContatti.put(number.replaceAll("-", ""), nomeContatto);
                    hashphoto.put(number.replaceAll("-", ""), idphoto);
                    wb = new WatsyBuddy(StringUtils.deleteWhitespace(number.replaceAll("-", "")), prefisso, "", "", "", null);
                    contacts.add(wb);
                }
            } while (cursorPhones.moveToNext());

            // The web service is contacted only when there is a connection; otherwise the table is
            // left as it was.
            if (WebService.checkDeviceConnection(getActivity()))
                updateWatsyContactinDb(db, hashContatti, contacts, getActivity());
            cursorPhones.close();


        }

        /**
         * Deletes every row of the verified table.
         */
        public void removeAllWatsyFriends(SQLiteDatabase db) {
            db.delete("RubricaNumeriVerificati", null, null);

        }

        /**
         * Sends the collected numbers with the stored token. When the service returns an array,
         * the table is emptied and each buddy is inserted. Network, service and parse errors are
         * printed and leave the table unchanged, because deletion only follows a non-null reply.
         */
        public void updateWatsyContactinDb(SQLiteDatabase db, HashMap<String, String> hashContatti, Contacts contacts, Context contestoNuovo) {

            String tag = "RubricaAsyncTask - updateWatsyContactinDb";

            SharedPreferences shared = contestoNuovo.getSharedPreferences("Preferences", android.content.Context.MODE_PRIVATE);
            // Falls back to "testd" when no token has been saved.
            String token = shared.getString("token", "testd");


            WatsyServicePortType ws = new WatsyServicePortTypeProxy();

            if (token != null && contacts != null) {
                try {
                    WatsyBuddy[] wb = ws.getBuddies(token, contacts);

                    if (wb != null) {
                        // Rows are deleted only after a non-null reply, so a failed call keeps the
                        // previous table.
                        removeAllWatsyFriends(db);
                        ContentValues values = new ContentValues();

                        Log.v(tag, "la dimensione di contacts: " + contacts.size());

                        for (WatsyBuddy wbb : wb) {

                            // A cell number of "-1" takes the name from the buddy's label.
                            // Otherwise the name is looked up by cell number, which must match the
                            // keys built in sincronizza.
                            if (!wbb.getCellNumber().equals("-1")) {

                                values.put("privateNumber", wbb.getPrivateNumber());
                                values.put("prefisso", wbb.getCellPrefix());
                                values.put("sipUri", wbb.getSipuri());
                                values.put("watsonId", wbb.getWatsonId());
                                values.put("label", wbb.getLabel());
                                values.put("numero", wbb.getCellNumber());
                                values.put("nome", hashContatti.get(wbb.getCellNumber()));
                                values.put("codicephoto", hashphoto.get(wbb.getCellNumber()));
                                values.put("tipo", wbb.getTipo());
                                if (db != null) {

                                    // Each insert runs in its own transaction.
                                    db.beginTransaction();
                                    db.insert("RubricaNumeriVerificati", null, values);
                                    db.setTransactionSuccessful();
                                    db.endTransaction();
                                }
                            } else {
                                values.put("privateNumber", wbb.getPrivateNumber());
                                values.put("prefisso", wbb.getCellPrefix());
                                values.put("sipUri", wbb.getSipuri());
                                values.put("watsonId", wbb.getWatsonId());
                                values.put("label", wbb.getLabel());
                                values.put("numero", wbb.getCellNumber());
                                values.put("nome", wbb.getLabel());
                                values.put("codicephoto", hashphoto.get(wbb.getCellNumber()));
                                values.put("tipo", wbb.getTipo());
                                if (db != null) {

                                    db.beginTransaction();
                                    db.insert("RubricaNumeriVerificati", null, values);
                                    db.setTransactionSuccessful();
                                    db.endTransaction();
                                }
                            }

                            // values is reused for every buddy and emptied after each insert.
                            values.clear();
                            contacts.clear();

                        }

                    }

                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                } catch (WatsyException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            } else {
                Log.v(tag, "token o contacts sono nulli");
            }
        }

        /**
         * Parses an international number and strips the + and the country code by length. For
         * "+393331234567" the country code is 39, indice is 3 and numeroconareacode becomes
         * "3331234567". This expects the code to follow the + directly; a parse failure throws
         * NumberParseException to the caller.
         */
        public void Separa_Numeri(String number) throws NumberParseException {
            phoneUtil = PhoneNumberUtil.getInstance();
            phonenumber = phoneUtil.parse(number, null);
            nazioneUtil = phoneUtil.getRegionCodeForNumber(phonenumber);
            prefixUtil = phonenumber.getCountryCode();
            Integer indice = String.valueOf(prefixUtil).length() + 1;
            numeroconareacode = number.substring(indice);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The writable database and fresh maps are set on the UI thread before doInBackground
            // reads them.
            db = ApplicationObserver.getWritableDb();
            hashContatti = new HashMap<String, String>();
            hashphoto = new HashMap<String, String>();
            // The progress view stays visible until onPostExecute hides it.
            mydialog.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Sets rubfull in Preferences after each run, including runs whose sync threw. Any
                // exception in this block is swallowed, for example one raised when the fragment
                // is no longer attached.
                mydialog.setVisibility(View.GONE);
                SharedPreferences shared = getActivity().getSharedPreferences("Preferences", android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean("rubfull", true);
                editor.commit();
                // The list is rebuilt from the freshly written table unless contattiwatsy is set.
                if (!contattiwatsy)
                    setAllContact();
            } catch (Exception e) {

            }
        }


    }
}

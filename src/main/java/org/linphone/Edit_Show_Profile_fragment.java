/*
 * Shows the user's sex, birth date and region from the "Preferences" shared preferences and lets
 * the user edit each one through a dialog. A confirmed choice is written into its TextView and
 * starts an UpdateProfilo task. That task reads all three TextViews, sends them with the stored
 * token to the web service, and writes the returned profile back into preferences. The three
 * TextViews are the state shared by the dialogs and the task, and "--" in them marks an unset
 * value. Region choices come from a local SQLite table filtered by the stored countryCode.
 */
package org.linphone;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import it.obneno.mobile.database.DataBaseHelper;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.Profilo;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParserException;

public class Edit_Show_Profile_fragment extends Fragment {

    DataBaseHelper db;
    SharedPreferences sharedPreferences;
    /**
     * What these views display is exactly what UpdateProfilo sends, so a dialog must set the text
     * before it starts the task.
     */
    TextView sesso, nasc, region;
    /**
     * Indices preselected when the sex and region dialogs open; each is overwritten by the user's
     * last pick.
     */
    int pos_sex = 0, pos_region = 0;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops the back stack and returns false; every other item returns true.
        boolean ret = true;

        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStackImmediate();
            ret = false;
        }
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_show_profile_fragment, container, false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        sharedPreferences = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE);
        sesso = (TextView)view.findViewById(R.id.TextView01);
        sesso.setText(sharedPreferences.getString("sesso", "--"));
        nasc = (TextView)view.findViewById(R.id.TextView04);
        // A stored birth date is cut to its first ten characters so the date picker can parse it
        // as yyyy-MM-dd, which means any stored value other than "--" must be at least ten
        // characters long.
        if (!"--".equals(sharedPreferences.getString("d_nascita", "--")))
            nasc.setText(sharedPreferences.getString("d_nascita", "--").substring(0, 10));
        else
            nasc.setText(sharedPreferences.getString("d_nascita", "--"));

        region = (TextView)view.findViewById(R.id.TextView06);
        region.setText(sharedPreferences.getString("regione", "--"));
        view.findViewById(R.id.rel_sex).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        view.findViewById(R.id.b_day).setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                int mYear, mMonth, mDay;
                Calendar c;
                // With no date set, the picker opens on today; otherwise it opens on the displayed
                // date.
                if ("--".equals(nasc.getText().toString())){
                    c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                }
                else{
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = null;
                    try {
                        d = formatter.parse(nasc.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(d);
                    mYear = c1.get(Calendar.YEAR);
                    mMonth = c1.get(Calendar.MONTH);
                    mDay = c1.get(Calendar.DAY_OF_MONTH);

                }

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(getActivity(),	new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar today = Calendar.getInstance();
                        Calendar data = Calendar.getInstance();
                        data.set(year, monthOfYear, dayOfMonth);
                        // Both calendars take the current time of day, and data is created later,
                        // so picking today's date is rejected just like a future date.
                        if (today.after(data)) {
                            // Calendar months are zero-based, hence the +1; %02d pads, so
                            // monthOfYear 2 and dayOfMonth 5 give "-03-05".
                            nasc.setText(year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" +String.format("%02d", (dayOfMonth)));
                            new UpdateProfilo().execute();
                        }
                        else{
                            // A rejected date resets the field to today's date without sending an
                            // update.
                            nasc.setText(today.get(Calendar.YEAR) + "-" + String.format("%02d", (today.get(Calendar.MONTH)+ 1)) + "-" +String.format("%02d", (today.get(Calendar.DAY_OF_MONTH))));
                        }
                    }

                }, mYear, mMonth, mDay);
                // Latest selectable birth date is 14 years before today
                c = Calendar.getInstance();
                int maxYear = c.get(Calendar.YEAR);
                int maxMonth = c.get(Calendar.MONTH);
                int maxDay = c.get(Calendar.DAY_OF_MONTH);
                maxYear = maxYear - 14;
                Calendar data = Calendar.getInstance();
                data.set(maxYear, maxMonth, maxDay);
                // setMaxDate needs API 11; on older devices only the future-date check in
                // onDateSet limits the choice.
                if (Build.VERSION.SDK_INT >= 11)
                    dpd.getDatePicker().setMaxDate(data.getTime().getTime());
                dpd.show();
            }
        });

        view.findViewById(R.id.rel_reg).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new helper is created on each click, and the regions are read through
                // getReadableDatabase after the open and close calls.
                db = new DataBaseHelper(getActivity());
                try {
                    db.createDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                db.openDataBase();
                db.close();
                SQLiteDatabase mydb = db.getReadableDatabase();
                // With no stored countryCode, String.valueOf turns null into the text "null", and
                // the query compares col_1 against that text.
                String country = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("countryCode", null);
                Cursor cur = mydb.rawQuery("SELECT * FROM regioni where col_1=?", new String[]{String.valueOf(country)});
                final List<String> regioni = new ArrayList<String>();
                while (cur.moveToNext()) {
                    // col_3 supplies the region names, and these names are both displayed and
                    // sent.
                    regioni.add(cur.getString(cur.getColumnIndex("col_3")));
                }
                // If the shown region is not in the list, indexOf gives -1 and the dialog opens
                // with nothing checked.
                if (!"--".equals(region.getText().toString()))
                    pos_region = regioni.indexOf(region.getText().toString());

                final ArrayAdapter<String> array = new ArrayAdapter<String>(getActivity(),android.R.layout.select_dialog_singlechoice, regioni);
                Builder dialogoRegione = new Builder(getActivity());
                dialogoRegione.setTitle(R.string.sel_region);
                // Tapping an item sets the text, closes the dialog and sends the update at once,
                // with no separate confirm button.
                dialogoRegione.setSingleChoiceItems(array, pos_region, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        pos_region = item;
                        region.setText(regioni.get(item));
                        dialog.dismiss();
                        new UpdateProfilo().execute();
                    }
                });
                dialogoRegione.show();
            }
        });

        // The initial selection is "F" → 1; anything else leaves the default of 0 ("M").
        if ("F".equals(sesso.getText().toString()))
            pos_sex = 1;
        // This listener replaces the empty one set earlier on the same view, since a view keeps
        // only its last click listener.
        view.findViewById(R.id.rel_sex).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] sex = {"M", "F"};
                final ArrayAdapter<String> array = new ArrayAdapter<String>(getActivity(),android.R.layout.select_dialog_singlechoice, sex);
                Builder dialogoSesso = new Builder(getActivity());
                dialogoSesso.setTitle(R.string.sel_sex);
                // This is re-evaluated on each open; when the text is not "F", the previous
                // pos_sex is kept.
                pos_sex = "F".equals(sesso.getText().toString())?1:pos_sex;
                dialogoSesso.setSingleChoiceItems(array, pos_sex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        pos_sex = item;
                        if (item == 0) {
                            sesso.setText("M");
                        }
                        else {
                            sesso.setText("F");
                        }
                        dialog.dismiss();
                        new UpdateProfilo().execute();
                    }
                });
                dialogoSesso.show();
            }

        });

        return view;

    }

    /**
     * Sends the three displayed profile values to the web service in the background while a
     * progress dialog blocks the screen. On success it stores the server's returned values in
     * preferences; on failure it shows a toast.
     */
    class UpdateProfilo extends AsyncTask<Void, Void, Void>{

        /**
         * Field initializers run in the constructor, so both the dialog and the context are taken
         * when the task is created on the UI thread.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());
        // kept for the task's end, when the fragment may be detached
        Context contesto = getActivity();
        /**
         * Set only by a successful web service call; it stays null if the call throws.
         */
        Profilo profilo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(getString(R.string.msg_wait));
            pd.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            pd.dismiss();
            Toast.makeText(contesto, R.string.wizard_failed, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            // When the call returns no profile, preferences are left as they were, even though the
            // TextViews still show the edited values.
            if (profilo!=null){
                SharedPreferences shared = contesto.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                // Each value gets its own edit and commit, so the three keys are written one after
                // another.
                shared.edit().putString("sesso", profilo.sesso).commit();
                shared.edit().putString("d_nascita", profilo.dataNascita).commit();
                shared.edit().putString("regione", profilo.regione).commit();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            WatsyServicePortTypeProxy ws = new WatsyServicePortTypeProxy();
            // The token is read from the same preferences file; it is null if none was stored.
            String token = contesto.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("token", null);
            // "--" is sent as an empty string, so an unset field reaches the service as "".
            String regione = !"--".equals(region.getText().toString())?region.getText().toString():"";
            String dataNascita = !"--".equals(nasc.getText().toString())?nasc.getText().toString():"";
            String sex = !"--".equals(sesso.getText().toString())?sesso.getText().toString():"";
            try {
                profilo = ws.updateProfilo(token, sex, dataNascita, "", "", true, regione);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                cancel(true);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                cancel(true);
            } catch (WatsyException e) {
                e.printStackTrace();
                cancel(true);
            } catch (IOException e) {
                e.printStackTrace();
                cancel(true);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                cancel(true);
            }

            // The result goes through the profilo field rather than the return value.
            return null;
        }

    }

}

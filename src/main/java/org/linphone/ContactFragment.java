/*
 * Builds a contact's detail view entirely from its arguments bundle: the name, one photo chosen
 * from three sources, and one tappable row per number inflated into a LinearLayout. A tap saves
 * the number under recall in Preferences, starts the call through LinphoneManager and then opens
 * InCallActivity. InCallActivity closes again if no call became current.
 */
package org.linphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.inova.c_new_versioon.InCallActivity;
import it.melvalin.watsy.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.linphone.compatibility.Compatibility;

/**
 * Contact detail, shown by Contenitore_Fragment (type 2). Arguments: "Contact", "codicefoto"
 * (phone-book id of the photo, may be null), "numerowatsy" (the Watsy numbers, null when none)
 * and "labelwatsy" (their labels, same order). A tap on a number calls it.
 */
public class ContactFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_fragment, container, false);
		Bundle args = getArguments();
		Contact cont = (Contact) args.getSerializable("Contact");
		String codicefoto = args.getString("codicefoto");
		ArrayList<String> numeri = args.getStringArrayList("numerowatsy");
		ArrayList<String> label = args.getStringArrayList("labelwatsy");

		((TextView) view.findViewById(R.id.contatto_nome)).setText(cont.getName());

		// The verified row's photo code first, then the phone-book contact's own photo.
		String idFoto = codicefoto != null ? codicefoto : cont.getPhotoUri() != null ? cont.getID() : cont.getCodicefoto();
		Bitmap foto = null;
		// A null or non-numeric code makes Compatibility return null, which leads to the
		// placeholder avatar below.
		InputStream input = Compatibility.getContactPictureInputStream(getActivity().getContentResolver(), idFoto);
		if (input != null) {
			foto = BitmapFactory.decodeStream(input);
			try {
				input.close();
			} catch (IOException e) {
				// already decoded
			}
		}
		ImageView img = (ImageView) view.findViewById(R.id.contatto_foto);
		if (foto != null) {
			img.setImageBitmap(foto);
		} else {
			img.setImageResource(R.drawable.avatar_unknownsmall);
		}

		// With no numbers the list stays empty and only the no-number notice is shown.
		if (numeri == null || numeri.isEmpty()) {
			view.findViewById(R.id.contatto_nessun_numero).setVisibility(View.VISIBLE);
			return view;
		}
		LinearLayout lista = (LinearLayout) view.findViewById(R.id.contatto_numeri);
		for (int i = 0; i < numeri.size(); i++) {
			// Declared final so that this row's click listener captures its own number.
			final String numero = numeri.get(i);
			View riga = inflater.inflate(R.layout.contact_fragment_numero, lista, false);
			TextView testoLabel = (TextView) riga.findViewById(R.id.contatto_label);
			// label must have at least as many entries as numeri, matched index by index. An empty
			// or null label hides the label view, leaving the number alone.
			if (label.get(i) == null || label.get(i).length() == 0) {
				testoLabel.setVisibility(View.GONE);
			} else {
				testoLabel.setText(label.get(i));
			}
			((TextView) riga.findViewById(R.id.contatto_numero)).setText(numero);
			riga.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chiama(numero);
				}
			});
			lista.addView(riga);
		}
		return view;
	}

	/** Calls the number the way the numbers dialogs of the contact lists do. */
	private void chiama(String numero) {
		// commit writes synchronously, so recall is stored before the call starts.
		getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("recall", numero).commit();
		LinphoneManager.getInstance().newOutgoingCall(numero);
		startActivity(new Intent(getActivity(), InCallActivity.class));
	}
}

/*
 * Plain container for contact data: a list of names used for membership checks, plus two maps
 * keyed by contact holding a number list and a label list. Nothing keeps the three in step, so the
 * caller must fill each one.
 */
package it.obneno.mobile.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GestioneContatti
{
	
	public  ArrayList<String> contact;
	public  Map<String,ArrayList<String>> maps;
	public  Map<String, ArrayList<String>> mapslabel;

	public GestioneContatti()
	{
		contact = new ArrayList<String>();
		maps    = new HashMap<String,ArrayList<String>>();
		mapslabel    = new HashMap<String,ArrayList<String>>();
	}

	public void addcontact(String contatto)
	{
		contact.add(contatto);
	}
	public void addcontactMap(String contatto,ArrayList<String>numeri)
	{
		// put replaces any earlier list for the same contact, and the getters return null for a
		// contact never added.
		maps.put(contatto, numeri);
	}
	public void addlabelcontactMap(String contatto,ArrayList<String>numeri)
	{
		mapslabel.put(contatto, numeri);
	}
	public ArrayList<String> getlabelcontactMap(String contact)
	{
		return mapslabel.get(contact);
	}
	public ArrayList<String> getcontactMap(String contact)
	{
		return maps.get(contact);
	}
	
	public boolean verifycontact(String contatto)
	{
		boolean esiste = contact.contains(contatto);
		
		return esiste;
	}
}

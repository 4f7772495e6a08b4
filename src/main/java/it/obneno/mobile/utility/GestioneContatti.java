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

	public void addcontact(String contact2)
	{
		contact.add(contact2);
	}
	public void addcontactMap(String contact2,ArrayList<String>numeri)
	{
		maps.put(contact2, numeri);
	}
	public void addlabelcontactMap(String contact2,ArrayList<String>numeri)
	{
		mapslabel.put(contact2, numeri);
	}
	public ArrayList<String> getlabelcontactMap(String contact)
	{
		return mapslabel.get(contact);
	}
	public ArrayList<String> getcontactMap(String contact)
	{
		return maps.get(contact);
	}
	
	public boolean verifycontact(String contact2)
	{
		boolean esiste = contact.contains(contact2);
		
		return esiste;
	}
}

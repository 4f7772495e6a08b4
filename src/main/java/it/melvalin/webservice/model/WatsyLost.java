/*
 * Carries one record of three text fields from a SOAP response. It is built from a ksoap2
 * SoapObject by property name and describes those fields to ksoap2 by index in the order caller,
 * callername, date.
 */
package it.melvalin.webservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WatsyLost implements KvmSerializable
{

	public String caller;
	public String callername;
	public String date;

	public WatsyLost()
	{

	}

	/**
	 * Each field is taken only when it is present as an exact SoapPrimitive or a String. Otherwise
	 * it stays null, as every field does when soapObject is null.
	 */
	public WatsyLost(SoapObject soapObject)
	{
		if (soapObject == null)
		{
			return;
		}
		if (soapObject.hasProperty("caller"))
		{
			Object obj = soapObject.getProperty("caller");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				this.caller = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				this.caller = (String) obj;
			}
		}
		if (soapObject.hasProperty("callername"))
		{
			Object obj = soapObject.getProperty("callername");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				this.callername = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				this.callername = (String) obj;
			}
		}
		if (soapObject.hasProperty("date"))
		{
			Object obj = soapObject.getProperty("date");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				this.date = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				this.date = (String) obj;
			}
		}
	}

	@Override
	public Object getProperty(int arg0)
	{
		// Index order must match getPropertyInfo and the count of 3, and any other index gives
		// null.
		switch (arg0)
		{
		case 0:
			return this.caller;
		case 1:
			return this.callername;
		case 2:
			return this.date;
		}
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info)
	{
		// No namespace is set on these entries, and an index outside 0 to 2 leaves info unchanged.
		switch (index)
		{
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "caller";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "callername";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "date";
			break;
		}
	}

	@Override
	public void setProperty(int arg0, Object arg1)
	{

	}

}

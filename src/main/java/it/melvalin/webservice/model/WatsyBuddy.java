/*
 * Holds one contact record exchanged with a SOAP service through ksoap2: six text fields, a
 * numeric id and a flag telling whether the id was sent. It can be built empty, from values, or
 * from a received SoapObject read by property name. For sending, ksoap2 walks it by index through
 * getPropertyCount, getPropertyInfo and getProperty, and it can be filled back through
 * setProperty. Those four methods share one index order (0 cellNumber, 1 cellPrefix, 2 label, 3
 * privateNumber, 4 sipuri, 5 tipo, 6 watsonId, 7 watsonIdSpecified), so a field that is added or
 * moved must change in all of them.
 */
package it.melvalin.webservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WatsyBuddy implements KvmSerializable
{

	public String cellNumber;
	public String cellPrefix;
	public String privateNumber;
	public String sipuri;
	public String label;
	public String tipo;
	public long watsonId;
	public boolean watsonIdSpecified;

	public String getCellNumber()
	{
		return cellNumber;
	}

	public void setCellNumber(String cellNumber)
	{
		this.cellNumber = cellNumber;
	}

	public String getCellPrefix()
	{
		return cellPrefix;
	}

	public void setCellPrefix(String cellPrefix)
	{
		this.cellPrefix = cellPrefix;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getPrivateNumber()
	{
		return privateNumber;
	}

	public void setPrivateNumber(String privateNumber)
	{
		this.privateNumber = privateNumber;
	}

	public String getSipuri()
	{
		return sipuri;
	}

	public void setSipuri(String sipuri)
	{
		this.sipuri = sipuri;
	}

	public String getTipo()
	{
		return tipo;
	}

	public void setTipo(String tipo)
	{
		this.tipo = tipo;
	}

	public long getWatsonId()
	{
		return watsonId;
	}

	public void setWatsonId(long watsonId)
	{
		this.watsonId = watsonId;
	}

	public boolean isWatsonIdSpecified()
	{
		return watsonIdSpecified;
	}

	public void setWatsonIdSpecified(boolean watsonIdSpecified)
	{
		this.watsonIdSpecified = watsonIdSpecified;
	}

	/**
	 * Starts every text field as an empty string rather than null; watsonId stays 0 and
	 * watsonIdSpecified stays false by Java defaults.
	 */
	public WatsyBuddy()
	{
		this.cellNumber = "";
		this.cellPrefix = "";
		this.privateNumber = "";
		this.sipuri = "";
		this.label = "";
		this.tipo = "";
	}

	/**
	 * A null watsonId leaves the field at 0, while a non-null one is unboxed, so passing 7L stores
	 * 7.
	 */
	public WatsyBuddy(String cellNumber, String cellPrefix, String privateNumber, String sipuri, String label,
			Long watsonId)
	{
		this.cellNumber = cellNumber;
		this.cellPrefix = cellPrefix;
		this.privateNumber = privateNumber;
		this.sipuri = sipuri;
		this.label = label;
		if (watsonId != null)
		{
			this.watsonId = watsonId;
		}
	}

	/**
	 * Reads each field by name and leaves it untouched when the property is absent, null or of
	 * another type. This constructor sets no defaults first, so such text fields stay null rather
	 * than the empty string the no-argument constructor gives. A null soapObject yields an object
	 * with every field at its Java default.
	 */
	public WatsyBuddy(SoapObject soapObject)
	{
		if (soapObject == null)
		{
			return;
		}
		if (soapObject.hasProperty("cellNumber"))
		{
			Object obj = soapObject.getProperty("cellNumber");
			// Only the exact SoapPrimitive class matches here, not a subclass, and its text form
			// is taken as the value.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				this.cellNumber = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				this.cellNumber = (String) obj;
			}
		}
		if (soapObject.hasProperty("cellPrefix"))
		{
			Object obj = soapObject.getProperty("cellPrefix");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				this.cellPrefix = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				this.cellPrefix = (String) obj;
			}
		}
		if (soapObject.hasProperty("label"))
		{
			Object obj = soapObject.getProperty("label");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				this.label = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				this.label = (String) obj;
			}
		}
		if (soapObject.hasProperty("privateNumber"))
		{
			Object obj = soapObject.getProperty("privateNumber");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				this.privateNumber = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				this.privateNumber = (String) obj;
			}
		}
		if (soapObject.hasProperty("sipuri"))
		{
			Object obj = soapObject.getProperty("sipuri");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				this.sipuri = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				this.sipuri = (String) obj;
			}
		}
		if (soapObject.hasProperty("tipo"))
		{
			Object obj = soapObject.getProperty("tipo");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				this.tipo = primitive.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				this.tipo = (String) obj;
			}
		}
		if (soapObject.hasProperty("watsonId"))
		{
			Object obj = soapObject.getProperty("watsonId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				// Text such as "42" becomes 42; text that is not a whole number within long range
				// throws NumberFormatException out of the constructor.
				this.watsonId = Long.parseLong(primitive.toString());
			}
			else if (obj != null && obj instanceof Number)
			{
				this.watsonId = ((Number) obj).longValue();
			}
		}
		if (soapObject.hasProperty("watsonIdSpecified"))
		{
			Object obj = soapObject.getProperty("watsonIdSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				// parseBoolean gives true only for "true" in any letter case, so any other text,
				// such as "1", gives false.
				this.watsonIdSpecified = Boolean.parseBoolean(primitive.toString());
			}
			else if (obj != null && obj instanceof Boolean)
			{
				this.watsonIdSpecified = (Boolean) obj;
			}
		}
	}

	@Override
	public Object getProperty(int arg0)
	{
		// Indexes match getPropertyInfo. watsonId and the flag come back boxed, and any index
		// outside 0 to 7 yields null.
		switch (arg0)
		{
		case 0:
			return this.cellNumber;
		case 1:
			return this.cellPrefix;
		case 2:
			return this.label;
		case 3:
			return this.privateNumber;
		case 4:
			return this.sipuri;
		case 5:
			return this.tipo;
		case 6:
			return this.watsonId;
		case 7:
			return this.watsonIdSpecified;
		}
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		// Must equal the number of indexes handled by getProperty, getPropertyInfo and
		// setProperty.
		return 8;
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info)
	{
		// Every field is declared in the same namespace. watsonId is typed as Long and the others
		// use ksoap2's string and boolean type markers. An index outside 0 to 7 leaves info as it
		// was passed in.
		switch (index)
		{
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "cellNumber";
			info.namespace = "http://model.webservice.app.example";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "cellPrefix";
			info.namespace = "http://model.webservice.app.example";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "label";
			info.namespace = "http://model.webservice.app.example";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "privateNumber";
			info.namespace = "http://model.webservice.app.example";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "sipuri";
			info.namespace = "http://model.webservice.app.example";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "tipo";
			info.namespace = "http://model.webservice.app.example";
			break;
		case 6:
			info.type = Long.class;
			info.name = "watsonId";
			info.namespace = "http://model.webservice.app.example";
			break;
		case 7:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "watsonIdSpecified";
			info.namespace = "http://model.webservice.app.example";
			break;
		}
	}

	@Override
	public void setProperty(int arg0, Object arg1)
	{
		// Each value is converted through toString, so a null arg1 throws NullPointerException,
		// and an unknown index is ignored.
		switch (arg0)
		{
		case 0:
			this.cellNumber = arg1.toString();
			break;
		case 1:
			this.cellPrefix = arg1.toString();
			break;
		case 2:
			this.label = arg1.toString();
			break;
		case 3:
			this.privateNumber = arg1.toString();
			break;
		case 4:
			this.sipuri = arg1.toString();
			break;
		case 5:
			this.tipo = arg1.toString();
			break;
		case 6:
			// Long.valueOf("15") stores 15, while non-numeric text throws NumberFormatException.
			this.watsonId = Long.valueOf(arg1.toString());
			break;
		case 7:
			this.watsonIdSpecified = Boolean.valueOf(arg1.toString());
			break;
		}
	}

}

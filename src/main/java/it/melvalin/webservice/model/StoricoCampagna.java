/*
 * Maps a campaign history record between a kSOAP response and plain public fields. The SoapObject
 * constructor pulls each named property out of a response. getPropertyCount, getProperty and
 * getPropertyInfo expose the same fields to the serializer as 26 indexed slots in alphabetical
 * order of name. Most numeric and date fields have a companion boolean ending in Specified, read
 * and written as its own property; the code never derives one from the other. The slot order must
 * match across getProperty, getPropertyInfo and the count.
 */
package it.melvalin.webservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StoricoCampagna implements KvmSerializable {
	/**
	 * Primitive fields stay 0 or false when their property is absent. Only the matching Specified
	 * flag, if the response carried it, tells that apart from a real zero.
	 */
	public float costo;
	public boolean costoSpecified;
	public String comune;
	public long id;
	public boolean idSpecified;

	public int fasciaNascita;
	public boolean fasciaNascitaSpecified;
	public String intestazione;
	public int nrProfili;
	public boolean nrProfiliSpecified;
	public String provincia;
	public int pushInviate;
	public boolean pushInviateSpecified;
	public String regione;
	public String requestId;
	public String sesso;
	public int tipologiaServizio;
	public boolean tipologiaServizioSpecified;
	public String uri;
	public long userId;
	public boolean userIdSpecified;
	public int feedback;
	public boolean feedbackSpecified;
	/**
	 * dataInvio is kept as the text received; no date parsing happens here, unlike the Calendar
	 * field in StoricoBonus.
	 */
	public String dataInvio;
	public boolean dataInvioSpecified;
	public String testo;

	/**
	 * Leaves every field at its Java default: 0, false or null.
	 */
	public StoricoCampagna() {
	}

	/**
	 * Copies each property the response carries. A null argument returns at once, giving the same
	 * state as the no-arg constructor.
	 */
	public StoricoCampagna(SoapObject soapObject) {
		if (soapObject == null)
			return;
		// Every block follows one pattern. A missing or null property is skipped and the field
		// keeps its default; a value whose class is exactly SoapPrimitive is parsed from its text;
		// otherwise a value already of the field's type is taken directly. Because the first test
		// compares classes exactly, a subclass of SoapPrimitive goes to the second branch and is
		// used only if it passes that instanceof check.
		if (soapObject.hasProperty("comune")) {
			Object obj = soapObject.getProperty("comune");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				comune = j.toString();
			} else if (obj != null && obj instanceof String) {
				comune = (String) obj;
			}
		}
		if (soapObject.hasProperty("costo")) {
			Object obj = soapObject.getProperty("costo");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Float.parseFloat turns "12.5" into 12.5f. On non-numeric text it throws
				// NumberFormatException, which leaves the constructor and aborts the whole
				// mapping.
				costo = Float.parseFloat(j.toString());
			} else if (obj != null && obj instanceof Number) {
				// Any Number subtype, Float as declared or Double, keeps its fraction.
				costo = ((Number) obj).floatValue();
			}
		}
		if (soapObject.hasProperty("costoSpecified")) {
			Object obj = soapObject.getProperty("costoSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Boolean.parseBoolean never throws: only "true", in any letter case, gives true,
				// so "1" or "yes" set the flag to false.
				costoSpecified = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				costoSpecified = (boolean) obj;
			}
		}
		if (soapObject.hasProperty("dataInvio")) {
			Object obj = soapObject.getProperty("dataInvio");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				dataInvio = j.toString();
			} else if (obj != null && obj instanceof String) {
				dataInvio = (String) obj;
			}
		}
		if (soapObject.hasProperty("dataInvioSpecified")) {
			Object obj = soapObject.getProperty("dataInvioSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				dataInvioSpecified = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				dataInvioSpecified = (boolean) obj;
			}
		}
		if (soapObject.hasProperty("fasciaNascita")) {
			Object obj = soapObject.getProperty("fasciaNascita");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Integer.parseInt accepts only a plain integer: "3" gives 3, while "3.0" throws
				// NumberFormatException.
				fasciaNascita = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				fasciaNascita = (int) obj;
			}
		}
		if (soapObject.hasProperty("fasciaNascitaSpecified")) {
			Object obj = soapObject.getProperty("fasciaNascitaSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				fasciaNascitaSpecified = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				fasciaNascitaSpecified = (boolean) obj;
			}
		}
		if (soapObject.hasProperty("feedback")) {
			Object obj = soapObject.getProperty("feedback");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				feedback = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				feedback = (int) obj;
			}
		}
		if (soapObject.hasProperty("feedbackSpecified")) {
			Object obj = soapObject.getProperty("feedbackSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				feedbackSpecified = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				feedbackSpecified = (boolean) obj;
			}
		}
		if (soapObject.hasProperty("id")) {
			Object obj = soapObject.getProperty("id");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Long.parseLong covers the full 64-bit range, so "9000000000", beyond the int
				// range, is read without overflow.
				id = Long.parseLong(j.toString());
			} else if (obj != null && obj instanceof Number) {
				// A Long, as declared, or an Integer widened to long.
				id = ((Number) obj).longValue();
			}
		}
		if (soapObject.hasProperty("idSpecified")) {
			Object obj = soapObject.getProperty("idSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				idSpecified = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				idSpecified = (boolean) obj;
			}
		}
		if (soapObject.hasProperty("intestazione")) {
			Object obj = soapObject.getProperty("intestazione");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				intestazione = j.toString();
			} else if (obj != null && obj instanceof String) {
				intestazione = (String) obj;
			}
		}
		if (soapObject.hasProperty("nrProfili")) {
			Object obj = soapObject.getProperty("nrProfili");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				nrProfili = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				nrProfili = (int) obj;
			}
		}
		if (soapObject.hasProperty("nrProfiliSpecified")) {
			Object obj = soapObject.getProperty("nrProfiliSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				nrProfiliSpecified = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				nrProfiliSpecified = (boolean) obj;
			}
		}
		if (soapObject.hasProperty("provincia")) {
			Object obj = soapObject.getProperty("provincia");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				provincia = j.toString();
			} else if (obj != null && obj instanceof String) {
				provincia = (String) obj;
			}
		}
		if (soapObject.hasProperty("pushInviate")) {
			Object obj = soapObject.getProperty("pushInviate");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				pushInviate = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				pushInviate = (int) obj;
			}
		}
		if (soapObject.hasProperty("pushInviateSpecified")) {
			Object obj = soapObject.getProperty("pushInviateSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				pushInviateSpecified = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				pushInviateSpecified = (boolean) obj;
			}
		}
		if (soapObject.hasProperty("regione")) {
			Object obj = soapObject.getProperty("regione");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				regione = j.toString();
			} else if (obj != null && obj instanceof String) {
				regione = (String) obj;
			}
		}
		if (soapObject.hasProperty("requestId")) {
			Object obj = soapObject.getProperty("requestId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				requestId = j.toString();
			} else if (obj != null && obj instanceof String) {
				requestId = (String) obj;
			}
		}
		if (soapObject.hasProperty("sesso")) {
			Object obj = soapObject.getProperty("sesso");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				sesso = j.toString();
			} else if (obj != null && obj instanceof String) {
				sesso = (String) obj;
			}
		}
		if (soapObject.hasProperty("testo")) {
			Object obj = soapObject.getProperty("testo");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				testo = j.toString();
			} else if (obj != null && obj instanceof String) {
				testo = (String) obj;
			}
		}
		if (soapObject.hasProperty("tipologiaServizio")) {
			Object obj = soapObject.getProperty("tipologiaServizio");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				tipologiaServizio = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				tipologiaServizio = (int) obj;
			}
		}
		if (soapObject.hasProperty("tipologiaServizioSpecified")) {
			Object obj = soapObject.getProperty("tipologiaServizioSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				tipologiaServizioSpecified = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				tipologiaServizioSpecified = (boolean) obj;
			}
		}
		if (soapObject.hasProperty("uri")) {
			Object obj = soapObject.getProperty("uri");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				uri = j.toString();
			} else if (obj != null && obj instanceof String) {
				uri = (String) obj;
			}
		}
		if (soapObject.hasProperty("userId")) {
			Object obj = soapObject.getProperty("userId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				userId = Long.parseLong(j.toString());
			} else if (obj != null && obj instanceof Number) {
				// As with id, a Long or an Integer is accepted here.
				userId = ((Number) obj).longValue();
			}
		}
		if (soapObject.hasProperty("userIdSpecified")) {
			Object obj = soapObject.getProperty("userIdSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				userIdSpecified = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				userIdSpecified = (boolean) obj;
			}
		}
	}

	/**
	 * Returns the field stored at a slot, autoboxing primitives: costo as Float, id and userId as
	 * Long, other numbers as Integer and flags as Boolean. An index outside 0 to 25 gives null.
	 */
	@Override
	public Object getProperty(int index) {
		Object value = null;
		// Slot order matches the order in which the constructor reads properties, for example slot
		// 9 is id and slot 10 is idSpecified.
		switch (index) {
		case 0:
			value = comune;
			break;
		case 1:
			value = costo;
			break;
		case 2:
			value = costoSpecified;
			break;
		case 3:
			value = dataInvio;
			break;
		case 4:
			value = dataInvioSpecified;
			break;
		case 5:
			value = fasciaNascita;
			break;
		case 6:
			value = fasciaNascitaSpecified;
			break;
		case 7:
			value = feedback;
			break;
		case 8:
			value = feedbackSpecified;
			break;
		case 9:
			value = id;
			break;
		case 10:
			value = idSpecified;
			break;
		case 11:
			value = intestazione;
			break;
		case 12:
			value = nrProfili;
			break;
		case 13:
			value = nrProfiliSpecified;
			break;
		case 14:
			value = provincia;
			break;
		case 15:
			value = pushInviate;
			break;
		case 16:
			value = pushInviateSpecified;
			break;
		case 17:
			value = regione;
			break;
		case 18:
			value = requestId;
			break;
		case 19:
			value = sesso;
			break;
		case 20:
			value = testo;
			break;
		case 21:
			value = tipologiaServizio;
			break;
		case 22:
			value = tipologiaServizioSpecified;
			break;
		case 23:
			value = uri;
			break;
		case 24:
			value = userId;
			break;
		case 25:
			value = userIdSpecified;
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Must equal the number of slots handled in getProperty and getPropertyInfo. Raising it
	 * without adding cases makes the extra slots report null values with no name set by this
	 * class.
	 */
	@Override
	public int getPropertyCount() {
		return 26;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Declares the wire name and type of each slot. costo, id and userId use Float.class and
		// Long.class directly, while the other slots use the PropertyInfo constants for strings,
		// integers and booleans.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "comune";
			break;
		case 1:
			info.type = Float.class;
			info.name = "costo";
			break;
		case 2:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "costoSpecified";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "dataInvio";
			break;
		case 4:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "dataInvioSpecified";
			break;
		case 5:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "fasciaNascita";
			break;
		case 6:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "fasciaNascitaSpecified";
			break;
		case 7:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "feedback";
			break;
		case 8:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "feedbackSpecified";
			break;
		case 9:
			info.type = Long.class;
			info.name = "id";
			break;
		case 10:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "idSpecified";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "intestazione";
			break;
		case 12:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "nrProfili";
			break;
		case 13:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "nrProfiliSpecified";
			break;
		case 14:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "provincia";
			break;
		case 15:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "pushInviate";
			break;
		case 16:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "pushInviateSpecified";
			break;
		case 17:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "regione";
			break;
		case 18:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "requestId";
			break;
		case 19:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "sesso";
			break;
		case 20:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "testo";
			break;
		case 21:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "tipologiaServizio";
			break;
		case 22:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "tipologiaServizioSpecified";
			break;
		case 23:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "uri";
			break;
		case 24:
			info.type = Long.class;
			info.name = "userId";
			break;
		case 25:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "userIdSpecified";
			break;

		// Any other index leaves info as the caller passed it.
		default:
			break;
		}
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
	}
}

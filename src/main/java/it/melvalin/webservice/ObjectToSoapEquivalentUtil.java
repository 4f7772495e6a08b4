/*
 * Converts between app objects and ksoap2 values by reflection, in both directions. Outgoing,
 * castObjectToSoap sends String, Integer, Long, Boolean and BigDecimal as a SoapPrimitive, and
 * anything else, which must be KvmSerializable, as a SoapObject. Incoming, castSoapToObject
 * dispatches on the SOAP value: primitives are parsed by target class, and SoapObjects become
 * arrays element by element or new instances filled through their setters, recursing for nested
 * values. Conversion errors are swallowed, so callers get null or a partly filled object rather
 * than an exception.
 */
package it.melvalin.webservice;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ObjectToSoapEquivalentUtil {

private static final String tag = "ObjectToSoapEquivalentUtil";
	@SuppressWarnings("unchecked")
	public static SoapPrimitive castObjectToSoapPrimitive (Object oggetto) {
		// The type name is the full Java class name, for example java.lang.Integer for 42, and the
		// value is the object's toString() text.
		SoapPrimitive risultato = new SoapPrimitive("http://model.webservice.partner.example/",
				oggetto.getClass().getName(),
				oggetto.toString());
		return risultato;
	}
	
	public static SoapObject castObjectToSoapObject (Object oggetto) {
		SoapObject s = new SoapObject("http://model.webservice.partner.example/", oggetto.getClass().getName());
		PropertyInfo p;
		KvmSerializable object = (KvmSerializable)oggetto;
		// The i-th property is named after the i-th public field, so the class needs at least
		// getPropertyCount() public fields or the loop goes out of bounds.
		Field[] campi = object.getClass().getFields();
		for (int i = 0; i < object.getPropertyCount(); i++){
				p = new PropertyInfo();
				p.setName(campi[i].getName());
				p.setValue(object.getProperty(i));	
				// Each property's type is set to the owning object's class, not to the class of
				// its value.
				p.setType(object.getClass());
				s.addProperty(p);
		}
		return s;
	}


	/**
	 * Metodo che cerca di costruire un oggetto container generico, basato
	 * sui dati contenuti in una oggetto SoapObject
	 * 
	 * @param oggetto oggetto SOAP di origine
	 * @param classe classe dell'oggetto da costruire
	 * @return l'oggetto costruito, o null se la classe non e' istanziabile
	 */
	
	
	@SuppressWarnings("deprecation")
	
	public static Object castSoapObjectToObject_v2(SoapObject oggetto, Class<?> classe){
		
		
		Object risultato = null;
		try {
			// Needs a public no-argument constructor. Without one, the outer catch leaves the
			// result null.
			risultato = classe.getConstructor().newInstance();
			Method[] metodi = classe.getMethods();
			for (Method metodo : metodi){
					try{
					if ((metodo.getName().startsWith("set"))&&(!metodo.getName().equals("setProperty"))){
						// nome della proprieta' ricavato dal nome del setter
						String nomeProprieta = metodo.getName().substring(3, 4).toLowerCase() +  metodo.getName().substring(4);
						// Example: setNome reads property nome. Any exception from the lookup, the
						// conversion or the call is caught, so only that setter is skipped and the
						// rest still run.
						metodo.invoke(risultato, castSoapToObject(oggetto.getProperty(nomeProprieta), metodo.getParameterTypes()[0]));
				} }
				catch (Exception e)
				{
					
				}
			}
		}
		catch (Exception e){
			
		}
		return risultato;
	}
	@SuppressWarnings("deprecation")
	public static Object castSoapPrimitiveToObject(SoapPrimitive oggetto, Class<?> classe){
		Object risultato = null;
		try {
			if ((classe.equals(String.class))||
				(classe.isArray())||
				(classe.equals(BigDecimal.class))||
				(classe.equals(Double.class))||
				(classe.equals(Calendar.class))){
				if(classe.equals(BigDecimal.class)){
					risultato = new BigDecimal(oggetto.toString());
				} else if(classe.equals(Double.class)){
					risultato = new Double(oggetto.toString());
				} else if (classe.equals(Calendar.class)){
					String t = oggetto.toString();
					// The text is parsed from its start in the default time zone, and parse
					// ignores any characters after the seconds.
					String p = "yyyy-MM-dd'T'HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(p);
					Date data = sdf.parse(t);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(data);
					risultato = calendar;
				}  else risultato = oggetto.toString();
			} else {
				// Other classes go through a static valueOf(String). Integer with text 42 gives
				// 42, while int.class has no such method, so the result stays null.
				Method m = classe.getMethod("valueOf", String.class);
				risultato = m.invoke(null, oggetto.toString());
			}
		}
		catch (Exception e){
			}
		return risultato;
	}
	
	
	@SuppressWarnings("deprecation")
	public static Object castSoapObjectToObject(SoapObject oggetto, Class<?> classe){
		
		
		Object risultato = null;
		try {
			risultato = classe.getConstructor().newInstance();
			Method[] metodi = classe.getMethods();
			for (Method metodo : metodi){
				// Unlike castSoapObjectToObject_v2, this also skips setBonus and setString.
				if ((metodo.getName().startsWith("set"))
					&&(!metodo.getName().equals("setBonus"))
					&&(!metodo.getName().equals("setString"))
					&&(!metodo.getName().equals("setProperty")))
					{
					try{
						// nome della proprieta' ricavato dal nome del setter
						String nomeProprieta = metodo.getName().substring(3, 4).toLowerCase() +  metodo.getName().substring(4);
						metodo.invoke(risultato, castSoapToObject(oggetto.getProperty(nomeProprieta), metodo.getParameterTypes()[0])); }
					catch (Exception e){}
				}
			}
		}
		catch (Exception e){
			
		}
		return risultato;
	}
	@SuppressWarnings("deprecation")
	public static Object castObjectToSoap (Object oggetto){
		// A null argument throws NullPointerException here.
		Class<?> classe = oggetto.getClass();
		if((classe.equals(String.class))||(classe.equals(Integer.class))||
				(classe.equals(Long.class))||(classe.equals(Boolean.class))||
				(classe.equals(BigDecimal.class))){	
			return castObjectToSoapPrimitive(oggetto);
		}
	
		return castObjectToSoapObject(oggetto);
	}
	public static Object castSoapToObject (Object oggetto, Class<?> classe){
		Object risultato = null;
		if (oggetto instanceof SoapPrimitive){
			// a primitive holds no items, so an array type gets its text too
			risultato = castSoapPrimitiveToObject((SoapPrimitive)oggetto, classe);
		} else {
			if (classe.isArray()){
				SoapObject array = ((SoapObject)oggetto);
				Log.d("profilo", classe.getComponentType() + "  " + array.getPropertyCount());
				// The component type must be a reference type, because the new array is cast to
				// Object[] below.
				risultato = Array.newInstance(
						classe.getComponentType(), 
						array.getPropertyCount());
				for (int i = 0; i < ((Object[])risultato).length; i++){
					((Object[])risultato)[i] = castSoapToObject(
							array.getProperty(i),
							classe.getComponentType());
				}
			} else {
				// Any other SoapObject fills a new instance of classe through its setters.
				risultato = castSoapObjectToObject((SoapObject)oggetto, classe);
			}
		} 
		return risultato;
	}
}

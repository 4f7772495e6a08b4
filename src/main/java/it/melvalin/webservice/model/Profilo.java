/*
 * Carries one profile record between Java objects and SOAP messages through the ksoap2
 * KvmSerializable contract. When sending, getPropertyCount reports 33 slots, and getProperty and
 * getPropertyInfo map indexes 0 to 32 to the same public fields in the same order, so the
 * serializer pairs each value with its element name and type by index. When receiving, the
 * SoapObject constructor looks up each field by element name. It accepts either a SoapPrimitive,
 * parsed from its text, or a value that is already a Java object of the matching kind. For the
 * scalar fields, an element that is absent or null leaves the field at its Java default.
 */
package it.melvalin.webservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Fields are public, and several values have a separate boolean companion whose name ends in
 * Specified; the code here copies those companions in and out as ordinary properties and never
 * derives one from the other.
 */
public class Profilo implements KvmSerializable{
	 /**
	  * Stored as an int and exchanged as a boxed Integer; its text form travels independently in
	  * capAsString, and neither is updated from the other.
	  */
	 public int cap;
	 public boolean capSpecified;
	 public String capAsString;
	 public String citta;
	 public String civico;
	 public String dataNascita;
	 public boolean dataNascitaSpecified;
	 public String data_modifica;
	 public boolean data_modificaSpecified;
	 public String dayOfBirth;
	 public String email;
	 public boolean enablePush;
	 public boolean enablePushSpecified;
	 /**
	  * id, interessi and userId are longs, which getPropertyInfo describes with Long.class and the
	  * SoapObject constructor parses with Long.parseLong.
	  */
	 public long id;
	 public boolean idSpecified;
	 public String indirizzo1;
	 public long interessi;
	 public boolean interessiSpecified;
	 /**
	  * Nested list read from a child SoapObject through the VectorString constructor and described
	  * to the serializer with the vector type; it stays null unless the incoming object has an
	  * interessiWrapper element.
	  */
	 public VectorString interessiWrapper;
	 public String monthOfBirth;
	 public String nazione;
	 public String phoneNumber;
	 public String prefisso;
	 public boolean privacy;
	 public boolean privacySpecified;
	 public String provincia;
	 public String regione;
	 public String sesso;
	 public String tipo;
	 public long userId;
	 public boolean userIdSpecified;
	 public String usernameVoip;
	 public String yearOfBirth;
	 /**
	  * Leaves every field at its Java default: numbers 0, flags false, and strings and
	  * interessiWrapper null.
	  */
	 public Profilo()
	 {
	 }
	 
	 /**
	  * Returns field arg0, boxed by autoboxing, so index 0 yields an Integer, 1 a Boolean and 13 a
	  * Long; the index order must match getPropertyInfo exactly, because the serializer takes the
	  * value from here and the name and type from there for the same index.
	  */
	 @Override
		public Object getProperty(int arg0) {
			// Stays null for any index outside 0 to 32, so an out-of-range request yields null
			// rather than an exception.
			Object ret = null;
			switch(arg0){
				case 0: ret =  cap; break;
				case 1: ret =  capSpecified; break;
				case 2: ret =  capAsString; break;
				case 3: ret =  citta; break;
				case 4: ret =  civico; break;
				case 5: ret =  dataNascita; break;
				case 6: ret =  dataNascitaSpecified; break;
				case 7: ret =  data_modifica; break;
				case 8: ret =  data_modificaSpecified; break;
				case 9: ret =  dayOfBirth; break;
				case 10: ret =  email; break;
				case 11: ret =  enablePush; break;
				case 12: ret =  enablePushSpecified; break;
				case 13: ret =  id; break;
				case 14: ret =  idSpecified; break;
				case 15: ret =  indirizzo1; break;
				case 16: ret =  interessi; break;
				case 17: ret =  interessiSpecified; break;
				// Returns the VectorString reference itself, which is null if it was never set.
				case 18: ret =  interessiWrapper; break;
				case 19: ret =  monthOfBirth; break;
				case 20: ret =  nazione; break;
				case 21: ret =  phoneNumber; break;
				case 22: ret =  prefisso; break;
				case 23: ret =  privacy; break;
				case 24: ret =  privacySpecified; break;
				case 25: ret =  provincia; break;
				case 26: ret =  regione; break;
				case 27: ret =  sesso; break;
				case 28: ret =  tipo; break;
				case 29: ret =  userId; break;
				case 30: ret =  userIdSpecified; break;
				case 31: ret =  usernameVoip; break;
				case 32: ret =  yearOfBirth; break;
				
			}
			return ret;
		}
	 /**
	  * Must equal the number of cases in getProperty and getPropertyInfo (indexes 0 to 32 give
	  * 33); adding a field means adding a case to both and raising this count, or the new field is
	  * never written.
	  */
	 @Override
		public int getPropertyCount() {
			return 33;
		}
		/**
		 * Fills only type and name for slot arg0; the Hashtable argument is unused and no
		 * namespace is set here, unlike in Contacts, and an index past 32 leaves info untouched.
		 */
		@Override
		public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo info) {
			
			switch(arg0){
			// Declared as an integer, matching the boxed Integer that getProperty returns for
			// index 0.
			case 0: info.type = PropertyInfo.INTEGER_CLASS; info.name = "cap"; break;
			case 1: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "capSpecified"; break;
			case 2: info.type = PropertyInfo.STRING_CLASS; info.name = "capAsString"; break;
			case 3: info.type = PropertyInfo.STRING_CLASS; info.name = "citta"; break;
			case 4: info.type = PropertyInfo.STRING_CLASS; info.name = "civico"; break;
			case 5: info.type = PropertyInfo.STRING_CLASS; info.name = "dataNascita"; break;
			case 6: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "dataNascitaSpecified"; break;
			case 7: info.type = PropertyInfo.STRING_CLASS; info.name = "data_modifica"; break;
			case 8: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "data_modificaSpecified"; break;
			case 9: info.type = PropertyInfo.STRING_CLASS; info.name = "dayOfBirth"; break;
			case 10: info.type = PropertyInfo.STRING_CLASS; info.name = "email"; break;
			case 11: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "enablePush"; break;
			case 12: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "enablePushSpecified"; break;
			// Long.class matches the boxed Long that getProperty returns for id at index 13; the
			// same pairing holds for interessi at 16 and userId at 29.
			case 13: info.type = Long.class; info.name = "id"; break;
			case 14: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "idSpecified"; break;
			case 15: info.type = PropertyInfo.STRING_CLASS; info.name = "indirizzo1"; break;
			case 16: info.type = Long.class; info.name = "interessi"; break;
			case 17: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "interessiSpecified"; break;
			// Gives interessiWrapper the vector type, matching the VectorString object returned at
			// index 18.
			case 18: info.type = PropertyInfo.VECTOR_CLASS; info.name = "interessiWrapper"; break;
			case 19: info.type = PropertyInfo.STRING_CLASS; info.name = "monthOfBirth"; break;
			case 20: info.type = PropertyInfo.STRING_CLASS; info.name = "nazione"; break;
			case 21: info.type = PropertyInfo.STRING_CLASS; info.name = "phoneNumber"; break;
			case 22: info.type = PropertyInfo.STRING_CLASS; info.name = "prefisso"; break;
			case 23: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "privacy"; break;
			case 24: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "privacySpecified"; break;
			case 25: info.type = PropertyInfo.STRING_CLASS; info.name = "provincia"; break;
			case 26: info.type = PropertyInfo.STRING_CLASS; info.name = "regione"; break;
			case 27: info.type = PropertyInfo.STRING_CLASS; info.name = "sesso"; break;
			case 28: info.type = PropertyInfo.STRING_CLASS; info.name = "tipo"; break;
			case 29: info.type = Long.class; info.name = "userId"; break;
			case 30: info.type = PropertyInfo.BOOLEAN_CLASS; info.name = "userIdSpecified"; break;
			case 31: info.type = PropertyInfo.STRING_CLASS; info.name = "usernameVoip"; break;
			case 32: info.type = PropertyInfo.STRING_CLASS; info.name = "yearOfBirth"; break;
			}
			
		}
		@Override
		public void setProperty(int arg0, Object arg1) {
			
	}
		/**
		 * Builds a profile from a received SoapObject by checking each expected element name in
		 * turn; each field is handled on its own, so the order of these blocks does not matter and
		 * extra elements in value are ignored.
		 */
		public Profilo (SoapObject value)
		{
				 // A null value yields an object with all defaults, the same as the no-argument
				 // constructor.
				 if (value == null)
	              return;
				 // Scratch holder reused for every element and overwritten before each use.
				 Object obj = null;
				 // hasProperty guards each read, so a missing element leaves the field at its
				 // default instead of failing.
				 if (value.hasProperty("cap"))
	             {
	             obj = value.getProperty("cap");
	             // The exact-class test means only a plain SoapPrimitive takes the parsing path,
	             // and its toString gives the element's text, so text 20100 gives cap 20100.
	             // Integer.parseInt throws NumberFormatException on empty or non-numeric text such
	             // as 20100A, and that exception leaves the constructor, so no Profilo is
	             // produced.
	             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
	                 SoapPrimitive j2 =(SoapPrimitive) obj;
	                 this.cap =Integer.parseInt(j2.toString());
	             }
	             else if (obj!= null && obj instanceof java.lang.Number) 
	            	 this.cap =((java.lang.Integer) obj).intValue();
	             }
				 // Boolean.parseBoolean never throws: it gives true only for the text true in any
				 // letter case, so TRUE gives true while 1, yes or empty text give false.
				 if (value.hasProperty("capSpecified"))
		             {
		             obj = value.getProperty("capSpecified");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.capSpecified =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.capSpecified=((Boolean)obj).booleanValue();
		             }
				 // capAsString is copied verbatim, so leading zeros survive here: text 00100 stays
				 // 00100, while cap parsed from the same text would hold 100.
				 if (value.hasProperty("capAsString"))
		             {
		             obj = value.getProperty("capAsString");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.capAsString =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.capAsString = (java.lang.String)obj;
		             }
				 // String fields follow one pattern: the SoapPrimitive's text is taken as is, or
				 // an incoming String object is used directly; nothing is trimmed or validated,
				 // and empty text stays an empty string.
				 if (value.hasProperty("citta"))
		             {
		             obj = value.getProperty("citta");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.citta =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.citta=(String) obj;
		             }
				 if (value.hasProperty("civico"))
		             {
		             obj = value.getProperty("civico");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.civico =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.civico=(String) obj;
		             }
				 // Kept as raw text with no date parsing, so whatever format the sender uses is
				 // stored unchanged.
				 if (value.hasProperty("dataNascita"))
		             {
		             obj = value.getProperty("dataNascita");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.dataNascita =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.dataNascita=(String) obj;
		             }
				 if (value.hasProperty("dataNascitaSpecified"))
		             {
		             obj = value.getProperty("dataNascitaSpecified");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.dataNascitaSpecified =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.dataNascitaSpecified=((Boolean)obj).booleanValue();
		             }
				 // Like dataNascita, stored as text without conversion.
				 if (value.hasProperty("data_modifica"))
		             {
		             obj = value.getProperty("data_modifica");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.data_modifica =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.data_modifica=(String) obj;
		             }
				 if (value.hasProperty("data_modificaSpecified"))
		             {
		             obj = value.getProperty("data_modificaSpecified");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.data_modificaSpecified =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.data_modificaSpecified=((Boolean)obj).booleanValue();
		             }
				 // Read as its own string and not derived from dataNascita, so the two can
				 // disagree.
				 if (value.hasProperty("dayOfBirth"))
		             {
		             obj = value.getProperty("dayOfBirth");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.dayOfBirth =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.dayOfBirth=(String) obj;
		             }
				 if (value.hasProperty("email"))
		             {
		             obj = value.getProperty("email");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.email =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.email=(String) obj;
		             }
				 // Follows the same parseBoolean rule, so unrecognised text becomes false rather
				 // than leaving the field untouched.
				 if (value.hasProperty("enablePush"))
		             {
		             obj = value.getProperty("enablePush");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.enablePush =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.enablePush=((Boolean)obj).booleanValue();
		             }
				 if (value.hasProperty("enablePushSpecified"))
		             {
		             obj = value.getProperty("enablePushSpecified");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.enablePushSpecified =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.enablePushSpecified=((Boolean)obj).booleanValue();
		             }
				 // Numeric long fields take either text parsed as below or any incoming Number via
				 // longValue, so a Double of 5.9 becomes 5 by truncation.
				 if (value.hasProperty("id"))
		             {
		             obj = value.getProperty("id");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 // Long.parseLong accepts a leading sign, so -7 gives -7; it throws
		                 // NumberFormatException on empty or non-numeric text, which aborts the
		                 // constructor.
		                 this.id =Long.parseLong(j2.toString());
		             }
		             else if (obj!= null && obj instanceof java.lang.Number)
		            	 this.id=((java.lang.Number)obj).longValue();
		             }
				 if (value.hasProperty("idSpecified"))
		             {
		             obj = value.getProperty("idSpecified");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.idSpecified =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.idSpecified=((Boolean)obj).booleanValue();
		             }
				 if (value.hasProperty("indirizzo1"))
		             {
		             obj = value.getProperty("indirizzo1");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.indirizzo1 =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.indirizzo1=(String) obj;
		             }
				 // Parsed like id into a single long, while the interessiWrapper element is read
				 // separately below; the code keeps both and links neither.
				 if (value.hasProperty("interessi"))
		             {
		             obj = value.getProperty("interessi");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.interessi =Long.parseLong(j2.toString());
		             }
		             else if (obj!= null && obj instanceof java.lang.Number)
		            	 this.interessi=((java.lang.Number)obj).longValue();
		             }
				 if (value.hasProperty("interessiSpecified"))
		             {
		             obj = value.getProperty("interessiSpecified");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.interessiSpecified =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.interessiSpecified=((Boolean)obj).booleanValue();
		             }
				 // Unlike the scalar fields, this block has no SoapPrimitive or null branch: it
				 // requires the element to be a nested SoapObject, casts it directly and hands it
				 // to the VectorString constructor.
				 if (value.hasProperty("interessiWrapper"))
	             {
	             SoapObject j2 =(SoapObject) value.getProperty("interessiWrapper");
	             this.interessiWrapper =new VectorString( j2);
	             }
				 if (value.hasProperty("monthOfBirth"))
		             {
		             obj = value.getProperty("monthOfBirth");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.monthOfBirth =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.monthOfBirth=(String) obj;
		             }
				 if (value.hasProperty("nazione"))
		             {
		             obj = value.getProperty("nazione");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.nazione =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.nazione=(String) obj;
		             }
				 // Read as text, so a leading plus sign or leading zeros are kept exactly as
				 // received.
				 if (value.hasProperty("phoneNumber"))
		             {
		             obj = value.getProperty("phoneNumber");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.phoneNumber =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.phoneNumber=(String) obj;
		             }
				 if (value.hasProperty("prefisso"))
		             {
		             obj = value.getProperty("prefisso");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.prefisso =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.prefisso=(String) obj;
		             }
				 // privacy and privacySpecified are two separate elements; a message carrying only
				 // one sets just that one and leaves the other false.
				 if (value.hasProperty("privacy"))
		             {
		             obj = value.getProperty("privacy");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.privacy =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.privacy=((Boolean)obj).booleanValue();
		             }
				 if (value.hasProperty("privacySpecified"))
		             {
		             obj = value.getProperty("privacySpecified");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.privacySpecified =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.privacySpecified=((Boolean)obj).booleanValue();
		             }
				 if (value.hasProperty("provincia"))
		             {
		             obj = value.getProperty("provincia");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.provincia =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.provincia=(String) obj;
		             }
				 if (value.hasProperty("regione"))
		             {
		             obj = value.getProperty("regione");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.regione =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.regione=(String) obj;
		             }
				 if (value.hasProperty("sesso"))
		             {
		             obj = value.getProperty("sesso");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.sesso =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.sesso=(String) obj;
		             }
				 if (value.hasProperty("tipo"))
		             {
		             obj = value.getProperty("tipo");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.tipo =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.tipo=(String) obj;
		             }
				 // Parsed the same way as id but stored as a separate value; nothing here checks
				 // how the two relate.
				 if (value.hasProperty("userId"))
		             {
		             obj = value.getProperty("userId");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.userId =Long.parseLong(j2.toString());
		             }
		             else if (obj!= null && obj instanceof java.lang.Number)
		            	 this.userId=((java.lang.Number)obj).longValue();
		             }
				 if (value.hasProperty("userIdSpecified"))
		             {
		             obj = value.getProperty("userIdSpecified");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.userIdSpecified =Boolean.parseBoolean(j2.toString());
		             }
		             else if (obj!= null && obj instanceof Boolean)
		            	 this.userIdSpecified=((Boolean)obj).booleanValue();
		             }
				 if (value.hasProperty("usernameVoip"))
		             {
		             obj = value.getProperty("usernameVoip");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.usernameVoip =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.usernameVoip=(String) obj;
		             }
				 // Last element read; like dayOfBirth and monthOfBirth it stays text, so a value
				 // such as 1980 is neither converted nor range-checked.
				 if (value.hasProperty("yearOfBirth"))
		             {
		             obj = value.getProperty("yearOfBirth");
		             if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
		                 SoapPrimitive j2 =(SoapPrimitive) obj;
		                 this.yearOfBirth =j2.toString();
		             }
		             else if (obj!= null && obj instanceof java.lang.String)
		            	 this.yearOfBirth=(String) obj;
		             }				 
		}
}

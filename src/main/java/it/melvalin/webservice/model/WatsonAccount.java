/*
 * Holds one account record exchanged over SOAP through the ksoap2 library. A record is either
 * built empty or built from a parsed SoapObject, whose named children are turned field by field
 * into strings, booleans and an int. To serialize, ksoap2 walks indices 0 to getPropertyCount()-1.
 * For each index it asks getPropertyInfo for the element's name, type and namespace, and
 * getProperty for its value. setProperty writes back by the same index, so the three switches must
 * keep one order. tipo and news are not among the eleven indices, so they move only through the
 * constructor and their accessors.
 */
package it.melvalin.webservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WatsonAccount implements KvmSerializable {

    /**
     * The booleans and version are primitives and the rest are Strings. A record built from null
     * or from missing properties therefore reads false for every flag, 0 for version and null for
     * every string.
     */
    boolean catalog;
    String cellNumber;
    String cellPrefix;
    String companyName;
    String countryCode;
    String email;
    String firstName;
    String lastName;
    boolean news;
    String tipo;
    String vatCode;
    boolean verified;
    int version;


    /**
     * Leaves every string null, every flag false and version 0; fields are then filled through the
     * setters or setProperty.
     */
    public WatsonAccount() {
        super();
    }

    /**
     * Copies each known child of so into the matching field. A child that is absent, null or of an
     * unexpected type leaves its field at the default, and a null so returns an empty record.
     */
    public WatsonAccount(SoapObject so) {
        super();
        if (so == null) return;

        if (so.hasProperty("catalog")) {
            Object catalogObj = so.getProperty("catalog");
            // The class test is exact, so a subclass of SoapPrimitive misses this branch and, not
            // being a Boolean, is ignored. Boolean.parseBoolean yields true only for "true" in any
            // letter case, so "1" or "yes" gives false.
            if (catalogObj != null && catalogObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) catalogObj;
                this.catalog = Boolean.parseBoolean(j.toString());
            } else if (catalogObj != null && catalogObj instanceof Boolean){
                this.catalog = (Boolean) catalogObj;
            }
        }

        if (so.hasProperty("cellNumber")) {
            Object cellNumberObj = so.getProperty("cellNumber");
            if (cellNumberObj != null && cellNumberObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) cellNumberObj;
                // A SoapPrimitive's toString gives its text value, so the field gets the same
                // string whether the node arrived as a primitive or as a plain String.
                this.cellNumber = j.toString();
            } else if (cellNumberObj != null && cellNumberObj instanceof String){
                this.cellNumber = (String) cellNumberObj;
            }
        }

        if (so.hasProperty("cellPrefix")) {
            Object cellPrefixObj = so.getProperty("cellPrefix");
            if (cellPrefixObj != null && cellPrefixObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) cellPrefixObj;
                this.cellPrefix = j.toString();
            } else if (cellPrefixObj != null && cellPrefixObj instanceof String){
                this.cellPrefix = (String) cellPrefixObj;
            }
        }

        if (so.hasProperty("companyName")) {
            Object companyNameObj = so.getProperty("companyName");
            if (companyNameObj != null && companyNameObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) companyNameObj;
                this.companyName = j.toString();
            } else if (companyNameObj != null && companyNameObj instanceof String){
                this.companyName = (String) companyNameObj;
            }
        }

        if (so.hasProperty("countryCode")) {
            Object countryCodeObj = so.getProperty("countryCode");
            if (countryCodeObj != null && countryCodeObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) countryCodeObj;
                this.countryCode = j.toString();
            } else if (countryCodeObj != null && countryCodeObj instanceof String){
                this.countryCode = (String) countryCodeObj;
            }
        }

        if (so.hasProperty("email")) {
            Object emailObj = so.getProperty("email");
            if (emailObj != null && emailObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) emailObj;
                this.email = j.toString();
            } else if (emailObj != null && emailObj instanceof String){
                this.email = (String) emailObj;
            }
        }

        if (so.hasProperty("firstName")) {
            Object firstNameObj = so.getProperty("firstName");
            if (firstNameObj != null && firstNameObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) firstNameObj;
                this.firstName = j.toString();
            } else if (firstNameObj != null && firstNameObj instanceof String){
                this.firstName = (String) firstNameObj;
            }
        }

        if (so.hasProperty("lastName")) {
            Object lastNameObj = so.getProperty("lastName");
            if (lastNameObj != null && lastNameObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) lastNameObj;
                this.lastName = j.toString();
            } else if (lastNameObj != null && lastNameObj instanceof String){
                this.lastName = (String) lastNameObj;
            }
        }

        // Same text rule as catalog: only "true", ignoring case, sets news.
        if (so.hasProperty("news")) {
            Object newsObj = so.getProperty("news");
            if (newsObj != null && newsObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) newsObj;
                this.news = Boolean.parseBoolean(j.toString());
            } else if (newsObj != null && newsObj instanceof Boolean){
                this.news = (Boolean) newsObj;
            }
        }

        if (so.hasProperty("tipo")) {
            Object tipoObj = so.getProperty("tipo");
            if (tipoObj != null && tipoObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) tipoObj;
                this.tipo = j.toString();
            } else if (tipoObj != null && tipoObj instanceof String){
                this.tipo = (String) tipoObj;
            }
        }

        if (so.hasProperty("vatCode")) {
            Object vatCodeObj = so.getProperty("vatCode");
            if (vatCodeObj != null && vatCodeObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) vatCodeObj;
                this.vatCode = j.toString();
            } else if (vatCodeObj != null && vatCodeObj instanceof String){
                this.vatCode = (String) vatCodeObj;
            }
        }

        // Same text rule as catalog applies to verified.
        if (so.hasProperty("verified")) {
            Object verifiedObj = so.getProperty("verified");
            if (verifiedObj != null && verifiedObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) verifiedObj;
                this.verified = Boolean.parseBoolean(j.toString());
            } else if (verifiedObj != null && verifiedObj instanceof Boolean){
                this.verified = (Boolean) verifiedObj;
            }
        }

        if (so.hasProperty("version")) {
            Object versionObj = so.getProperty("version");
            if (versionObj != null && versionObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) versionObj;
                // Integer.parseInt throws NumberFormatException for text such as "" or "1.0", and
                // the exception leaves the constructor uncaught. "42" gives 42.
                this.version = Integer.parseInt(j.toString());
            } else if (versionObj != null && versionObj instanceof Number){
                // Any Number is accepted and truncated by intValue, so a Double 2.9 becomes 2 and
                // a value beyond int range wraps.
                this.version = ((Number) versionObj).intValue();
            }
        }


    }

    /**
     * Returns the primitive boxed, so the result is never null, even when the property was absent.
     */
    public Boolean getNews() {
        return news;
    }

    /**
     * The argument is unboxed into a primitive, so a null Boolean throws NullPointerException;
     * setVerified, setVersion and setCatalog behave the same way.
     */
    public void setNews(Boolean news) {
        this.news = news;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getCellPrefix() {
        return cellPrefix;
    }

    public void setCellPrefix(String cellPrefix) {
        this.cellPrefix = cellPrefix;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getVatCode() {
        return vatCode;
    }

    public void setVatCode(String vatCode) {
        this.vatCode = vatCode;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    /**
     * Always a boxed int, 0 until set.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Boolean getCatalog() {
        return catalog;
    }

    public void setCatalog(Boolean catalog) {
        this.catalog = catalog;
    }

    /**
     * The value 11 must equal the number of cases, 0 to 10, in getProperty, getPropertyInfo and
     * setProperty; adding a field means changing all four together.
     */
    @Override
    public int getPropertyCount() {
        // Number of properties exposed by getProperty/getPropertyInfo
        return 11;
    }

    /**
     * Returns the field for index arg0, boxed, in the order catalog, cellNumber, cellPrefix,
     * companyName, countryCode, email, firstName, lastName, vatCode, verified, version. Any other
     * index, including a negative one, returns null.
     */
    @Override
    public Object getProperty(int arg0) {
        switch (arg0){
            case  0:
                return this.getCatalog();
            case  1:
                return this.getCellNumber();
            case  2:
                return this.getCellPrefix();
            case  3:
                return this.getCompanyName();
            case  4:
                return this.getCountryCode();
            case  5:
                return this.getEmail();
            case  6:
                return this.getFirstName();
            case  7:
                return this.getLastName();
            case  8:
                return this.getVatCode();
            case  9:
                return this.getVerified();
            case  10:
                return this.getVersion();
        }
        return null;
    }

    /**
     * Describes the element at index arg0 by filling arg2 in place with its XML name, ksoap2 type
     * constant and namespace. arg1 is not read, and an index outside 0 to 10 leaves arg2
     * unchanged.
     */
    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {

        switch (arg0){
            case 0:
            {
                // Each index's type constant matches the value getProperty returns at that index;
                // here that is a Boolean.
                arg2.type = PropertyInfo.BOOLEAN_CLASS;
                arg2.name = "catalog";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 1:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "cellNumber";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 2:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "cellPrefix";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 3:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "companyName";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 4:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "countryCode";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 5:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "email";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 6:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "firstName";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 7:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "lastName";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 8:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "vatCode";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 9:
            {
                arg2.type = PropertyInfo.BOOLEAN_CLASS;
                arg2.name = "verified";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
            case 10:
            {
                // INTEGER_CLASS matches the boxed Integer returned by getVersion at index 10.
                arg2.type = PropertyInfo.INTEGER_CLASS;
                arg2.name = "version";
                arg2.namespace = "http://model.webservice.example";
            }
            break;
        }

    }

    /**
     * Parses the text of value into the field at index. value must be non-null, because toString
     * is called on it for every index; indices outside 0 to 10 are ignored.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index){
            case  0:
                // Boolean.valueOf gives true only for "true" in any case, so "1" stores false.
                this.setCatalog(Boolean.valueOf(value.toString()));
                break;
            case  1:
                // String fields store the text form of whatever object arrives, unchanged.
                this.setCellNumber(value.toString());
                break;
            case  2:
                this.setCellPrefix(value.toString());
                break;
            case  3:
                this.setCompanyName(value.toString());
                break;
            case  4:
                this.setCountryCode(value.toString());
                break;
            case  5:
                this.setEmail(value.toString());
                break;
            case  6:
                this.setFirstName(value.toString());
                break;
            case  7:
                this.setLastName(value.toString());
                break;
            case  8:
                this.setVatCode(value.toString());
                break;
            case  9:
                this.setVerified(Boolean.valueOf(value.toString()));
                break;
            case  10:
                // Integer.valueOf throws NumberFormatException on non-integer text such as "4.0";
                // "7" stores 7.
                this.setVersion(Integer.valueOf(value.toString()));
                break;
        }
    }

}

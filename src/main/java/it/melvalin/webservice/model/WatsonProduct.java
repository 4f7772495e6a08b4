/*
 * Holds one product record exchanged over SOAP through ksoap2; the class is also
 * Java-serializable. The SoapObject constructor copies named children into public fields. It turns
 * text into double, long and boolean values and hands the imagePaths child to VectorString. ksoap2
 * reads the record out through indices 0 to 10. For each index, getPropertyInfo supplies the
 * element name and type without a namespace, and getProperty supplies the value in the same order.
 */
package it.melvalin.webservice.model;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WatsonProduct implements KvmSerializable, Serializable {


    /**
     * The fields are public and are read directly by getProperty. The two Specified flags travel
     * as their own elements beside price and productId.
     */
    public String currency;
    public String description;
    public VectorString imagePaths;
    public String market;
    public String marketCode;
    public String name;
    public double price;
    public boolean priceSpecified;
    public long productId;
    public boolean productIdSpecified;
    public String type;


    public WatsonProduct() {
        super();
    }

    /**
     * A null so returns at once, and an absent child leaves its field unchanged, so strings stay
     * null, numbers zero and flags false.
     */
    public WatsonProduct(SoapObject so) {
        super();
        if (so == null) return;

        if (so.hasProperty("currency")) {
            Object currencyObj = so.getProperty("currency");
            // The class test is exact; a primitive node's text becomes the string, and a value
            // already decoded to String is taken as is.
            if (currencyObj != null && currencyObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) currencyObj;
                this.currency = j.toString();
            } else if (currencyObj != null && currencyObj instanceof String){
                this.currency = (String) currencyObj;
            }
        }

        if (so.hasProperty("description")) {
            Object descriptionObj = so.getProperty("description");
            if (descriptionObj != null && descriptionObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) descriptionObj;
                this.description = j.toString();
            } else if (descriptionObj != null && descriptionObj instanceof String){
                this.description = (String) descriptionObj;
            }
        }

        if (so.hasProperty("imagePaths")) {
            // Unlike the other children, imagePaths is cast to SoapObject with no type or null
            // check, and the whole node is passed to a new VectorString.
            SoapObject imagePathsObj = (SoapObject) so.getProperty("imagePaths");
            VectorString imagePathsArray = new VectorString(imagePathsObj);
            this.imagePaths = imagePathsArray;
        }

        if (so.hasProperty("market")) {
            Object marketObj = so.getProperty("market");
            if (marketObj != null && marketObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) marketObj;
                this.market = j.toString();
            } else if (marketObj != null && marketObj instanceof String){
                this.market = (String) marketObj;
            }
        }

        if (so.hasProperty("marketCode")) {
            Object marketCodeObj = so.getProperty("marketCode");
            if (marketCodeObj != null && marketCodeObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) marketCodeObj;
                this.marketCode = j.toString();
            } else if (marketCodeObj != null && marketCodeObj instanceof String){
                this.marketCode = (String) marketCodeObj;
            }
        }

        if (so.hasProperty("name")) {
            Object nameObj = so.getProperty("name");
            if (nameObj != null && nameObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) nameObj;
                this.name = j.toString();
            } else if (nameObj != null && nameObj instanceof String){
                this.name = (String) nameObj;
            }
        }

        if (so.hasProperty("price")) {
            Object priceObj = so.getProperty("price");
            if (priceObj != null && priceObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) priceObj;
                // Double.parseDouble accepts forms such as "12.5", or "1e3" giving 1000.0, and
                // throws NumberFormatException on other text.
                this.price = Double.parseDouble(j.toString());
            } else if (priceObj != null && priceObj instanceof Number){
                this.price = (Double) priceObj;
            }
        }

        if (so.hasProperty("priceSpecified")) {
            Object priceSpecifiedObj = so.getProperty("priceSpecified");
            if (priceSpecifiedObj != null && priceSpecifiedObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) priceSpecifiedObj;
                // Boolean.parseBoolean yields true only for "true" in any letter case, so "1"
                // leaves the flag false.
                this.priceSpecified = Boolean.parseBoolean(j.toString());
            } else if (priceSpecifiedObj != null && priceSpecifiedObj instanceof Boolean){
                this.priceSpecified = (Boolean) priceSpecifiedObj;
            }
        }

        if (so.hasProperty("productId")) {
            Object productIdObj = so.getProperty("productId");
            if (productIdObj != null && productIdObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) productIdObj;
                // Long.parseLong takes only integer text, so "42" gives 42 while "42.0" throws
                // NumberFormatException.
                this.productId = Long.parseLong(j.toString());
            } else if (productIdObj != null && productIdObj instanceof Number){
                // longValue truncates a fractional Number, so 7.9 gives 7.
                this.productId = ((Number) productIdObj).longValue();
            }
        }

        if (so.hasProperty("productIdSpecified")) {
            Object productIdSpecifiedObj = so.getProperty("productIdSpecified");
            if (productIdSpecifiedObj != null && productIdSpecifiedObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) productIdSpecifiedObj;
                this.productIdSpecified = Boolean.parseBoolean(j.toString());
            } else if (productIdSpecifiedObj != null && productIdSpecifiedObj instanceof Boolean){
                this.productIdSpecified = (Boolean) productIdSpecifiedObj;
            }
        }

        if (so.hasProperty("type")) {
            Object typeObj = so.getProperty("type");
            if (typeObj != null && typeObj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j =(SoapPrimitive) typeObj;
                this.type = j.toString();
            } else if (typeObj != null && typeObj instanceof String){
                this.type = (String) typeObj;
            }
        }


    }


    /**
     * Returns fields by index in declaration order, boxing price, productId and the two flags;
     * index 2 returns the VectorString object itself, and any other index returns null.
     */
    @Override
    public Object getProperty(int arg0) {
        switch (arg0){
            case  0:
                return this.currency;
            case  1:
                return this.description;
            case  2:
                return this.imagePaths;
            case  3:
                return this.market;
            case  4:
                return this.marketCode;
            case  5:
                return this.name;
            case  6:
                return this.price;
            case  7:
                return this.priceSpecified;
            case  8:
                return this.productId;
            case  9:
                return this.productIdSpecified;
            case  10:
                return this.type;
        }
        return null;
    }

    /**
     * The value 11 must match cases 0 to 10 in getProperty and getPropertyInfo.
     */
    @Override
    public int getPropertyCount() {
        return 11;
    }

    /**
     * Fills arg2 with the element name and type for index arg0. Unlike the account model no
     * namespace is set, arg1 is not read, and an index outside 0 to 10 leaves arg2 as given.
     */
    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        switch (arg0){
            case 0:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "currency";
            }
            break;
            case 1:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "description";
            }
            break;
            case 2:
            {
                // VECTOR_CLASS marks imagePaths as a vector element, matching the VectorString
                // returned at index 2.
                arg2.type = PropertyInfo.VECTOR_CLASS;
                arg2.name = "imagePaths";
            }
            break;
            case 3:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "market";
            }
            break;
            case 4:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "marketCode";
            }
            break;
            case 5:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "name";
            }
            break;
            case 6:
            {
                // The wrapper class Double matches the boxed double that getProperty returns at
                // index 6, as Long.class does for productId at index 8.
                arg2.type = Double.class;
                arg2.name = "price";
            }
            break;
            case 7:
            {
                arg2.type = PropertyInfo.BOOLEAN_CLASS;
                arg2.name = "priceSpecified";
            }
            break;
            case 8:
            {
                arg2.type = Long.class;
                arg2.name = "productId";
            }
            break;
            case 9:
            {
                arg2.type = PropertyInfo.BOOLEAN_CLASS;
                arg2.name = "productIdSpecified";
            }
            break;
            case 10:
            {
                arg2.type = PropertyInfo.STRING_CLASS;
                arg2.name = "type";
            }
            break;
        }
    }

    @Override
    public void setProperty(int arg0, Object arg1) {

    }


}

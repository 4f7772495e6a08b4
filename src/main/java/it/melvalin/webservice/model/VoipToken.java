/*
 * Carries the settings of a VoIP account as plain mutable fields with getters and setters: server,
 * credentials, numbers, codec, balance and a token. There is no logic or validation. Every field
 * is a wrapper type or a String, so any of them may be null, and the no-arg constructor leaves all
 * of them null.
 */
package it.melvalin.webservice.model;

public class VoipToken {
    /**
     * voip_did is set only through its setter; the full constructor does not take it.
     */
    private String voip_did;
    private String geo_did;
    private Integer account_version;
    private Float balance;
    private String codec;
    private Integer customer_id;
    private String token;
    private Long user_id;
    private String voip_password;
    private String voip_server;
    private String voip_username;

    public VoipToken() {
    }

    /**
     * Parameters come in alphabetical order of name, not field order, and several adjacent ones
     * are Strings, such as voip_password, voip_server and voip_username. Swapping two of them
     * therefore compiles without error and stores the values in the wrong fields.
     */
    public VoipToken(Integer account_version, Float balance, String codec, Integer customer_id, String geo_did, String token, Long user_id, String voip_password, String voip_server, String voip_username) {
        this.account_version = account_version;
        this.balance = balance;
        this.codec = codec;
        this.customer_id = customer_id;
        this.geo_did = geo_did;
        this.token = token;
        this.user_id = user_id;
        this.voip_password = voip_password;
        this.voip_server = voip_server;
        this.voip_username = voip_username;
    }

    public Integer getAccount_version() {
        return account_version;
    }

    public void setAccount_version(Integer account_version) {
        this.account_version = account_version;
    }

    /**
     * Using the returned balance in arithmetic unboxes it, which throws NullPointerException if it
     * was never set.
     */
    public Float getBalance() {
        return balance;
    }

    public void setBalance(Float balance) {
        this.balance = balance;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public Integer getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(Integer customer_id) {
        this.customer_id = customer_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getVoip_password() {
        return voip_password;
    }

    public void setVoip_password(String voip_password) {
        this.voip_password = voip_password;
    }

    public String getVoip_server() {
        return voip_server;
    }

    public void setVoip_server(String voip_server) {
        this.voip_server = voip_server;
    }

    public String getVoip_username() {
        return voip_username;
    }

    public void setVoip_username(String voip_username) {
        this.voip_username = voip_username;
    }

    public String getVoip_did() {
        return voip_did;
    }

    public void setVoip_did(String voip_did) {
        this.voip_did = voip_did;
    }

    public String getGeo_did() {
        return geo_did;
    }

    public void setGeo_did(String geo_did) {
        this.geo_did = geo_did;
    }
}

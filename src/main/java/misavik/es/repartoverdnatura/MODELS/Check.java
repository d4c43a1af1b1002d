/*
 * Holds one package entry of a route as read from the server's JSON, with each field mapped to its
 * JSON key through Gson. Every value is kept as a String, including checked, which the activity
 * compares with "0" and "1", and alertLevel, which it parses into an int.
 */
package misavik.es.repartoverdnatura.MODELS;

import com.google.gson.annotations.SerializedName;

public class Check {
    @SerializedName("warehouse")
    private String warehouse;
    @SerializedName("bultos")
    private String bultos;
    /**
     * Parsed with Integer.parseInt whenever a check changes; a value of 2 or higher lets the
     * change go to the server.
     */
    @SerializedName("alertLevel")
    private String alertLevel;
    @SerializedName("city")
    private String city;
    @SerializedName("street")
    private String street;
    @SerializedName("postalCode")
    private String postalCode;
    @SerializedName("id")
    private String id;
    @SerializedName("ticketFk")
    private String ticketFk;
    /**
     * A value other than "1" is drawn as unchecked by the adapter, but a scan only toggles entries
     * holding exactly "0" or "1".
     */
    @SerializedName("checked")
    private String checked;

    @SerializedName("routeFk")
    private String routeFk;


    @SerializedName("addressFk")
    private String addressFk;

    /**
     * Sets only the id, ticket and checked state; the other fields stay null unless their setters
     * are called.
     */
    public Check(String id, String ticketFk, String checked) {
        this.id = id;
        this.ticketFk = ticketFk;
        this.checked = checked;
    }

    public String getBultos() {
        return bultos;
    }

    public void setBultos(String bultos) {
        this.bultos = bultos;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddressFk() {
        return addressFk;
    }

    public void setAddressFk(String addressFk) {
        this.addressFk = addressFk;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTicketFk() {
        return ticketFk;
    }

    public void setTicketFk(String ticketFk) {
        this.ticketFk = ticketFk;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getRouteFk() {
        return routeFk;
    }

    public void setRouteFk(String routeFk) {
        this.routeFk = routeFk;
    }

    public String getAlertLevel() {
        return alertLevel;
    }

    public void setAlertLevel(String alertLevel) {
        this.alertLevel = alertLevel;
    }
}

/*
 * Holds one client stop of a route: contact and location data plus a list of tickets, each a
 * string map. Gson reads and writes each field under the name in its annotation. The constructor
 * sets every field. After that, only the note and the signed flag can be changed, and tickets can
 * be appended through addTicket.
 */
package misavik.es.repartoverdnatura.MODELS;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * One client of a route with its tickets, each ticket a map with "Packages", "Warehouse", "Id"
 * and "Polizon". LocalStorage stores it as JSON under these keys.
 */
public class ClientTickets implements Serializable {

    @SerializedName("Client")
    private String client;
    @SerializedName("ClientName")
    private String clientName;
    @SerializedName("Address")
    private String address;
    @SerializedName("AddressName")
    private String addressName;
    @SerializedName("PostalCode")
    private String postalCode;
    @SerializedName("City")
    private String city;
    @SerializedName("SalePersonPhone")
    private String salePersonPhone;
    @SerializedName("Note")
    private String note;
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;
    @SerializedName("Signed")
    private boolean signed;
    @SerializedName("Phones")
    private ArrayList<String> phones;
    /**
     * Serialized under lowercase "tickets", unlike the other capitalized keys, so stored JSON must
     * use exactly that key for this list.
     */
    @SerializedName("tickets")
    private ArrayList<Map<String, String>> tickets;
    @SerializedName("Polizon")
    private String polizon;

    /**
     * The tickets parameter is a raw ArrayList, so its element type is not checked here. Both
     * lists are kept as passed, not copied, so later changes made by the caller show up in this
     * object.
     */
    public ClientTickets(String client, String clientName, String address, String addressName, String postalCode, String city, String salePersonPhone, String note, String latitude, String longitude, boolean signed, ArrayList<String> phones, ArrayList tickets, String polizon) {
        this.client = client;
        this.clientName = clientName;
        this.address = address;
        this.addressName = addressName;
        this.postalCode = postalCode;
        this.city = city;
        this.salePersonPhone = salePersonPhone;
        this.note = note;
        this.latitude = latitude;
        this.longitude = longitude;
        this.signed = signed;
        this.phones = phones;
        this.tickets = tickets;
        this.polizon = polizon;
    }

    /**
     * Appends to the list given to the constructor; if that list was null, this throws
     * NullPointerException.
     */
    public void addTicket(Map<String, String> ticket) {
        tickets.add(ticket);
    }

    /**
     * Returns the live list, so edits made through it change this client's tickets.
     */
    public ArrayList<Map<String, String>> getTickets() {
        return tickets;
    }

    public String getClient() {
        return client;
    }

    public String getClientName() {
        return clientName;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getSalePersonPhone() {
        return salePersonPhone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }
}

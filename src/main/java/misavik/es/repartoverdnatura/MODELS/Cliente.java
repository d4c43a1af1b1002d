/*
 * Maps one client entry from the get_tickets response to a Java object. The Gson annotations tie
 * each field to a JSON key. Every value is text except the phone list, and nothing here parses or
 * checks any value. There is no no-argument constructor, so Gson builds instances without running
 * the constructor shown, and any key missing from the JSON leaves its field null.
 */
package misavik.es.repartoverdnatura.MODELS;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cliente {

    @SerializedName ("Id")
    private String Id;

    @SerializedName ("Client")
    private String Client;

    @SerializedName ("ClientName")
    private String ClientName;

    @SerializedName("Address")
    private String Address;

    @SerializedName("Packages")
    private String Packages;

    @SerializedName("AddressName")
    private String AddressName;

    @SerializedName("PostalCode")
    private String PostalCode;

    @SerializedName("City")
    private String City;

    @SerializedName("Warehouse")
    private String Warehouse;

    @SerializedName("SalePersonPhone")
    private String SalePersonPhone;

    @SerializedName("Note")
    private String Note;

    /**
     * The only list field. A response without this key leaves it null rather than empty, so
     * callers must check it before iterating.
     */
    @SerializedName("Phones")
    private ArrayList<String> Phones;

    @SerializedName("Signed")
    private String Signed;

    /**
     * Latitude and Longitude are kept as text. Any maths needs the caller to parse them, and
     * either one can be null.
     */
    @SerializedName("Latitude")
    private String Latitude;

    @SerializedName("Longitude")
    private String Longitude;

    @SerializedName("Polizon")
    private String Polizon;


    /**
     * The parameters follow the field order, with latitude before longitude. Location's
     * constructor takes them the other way round, so take care when passing one into the other.
     * The phones list is stored as given, not copied.
     */
    public Cliente(String id, String client, String clientName, String address, String packages, String addressName, String postalCode, String city, String warehouse, String salePersonPhone, String note, ArrayList<String> phones, String signed, String latitude, String longitude, String polizon) {
        Id = id;
        Client = client;
        ClientName = clientName;
        Address = address;
        Packages = packages;
        AddressName = addressName;
        PostalCode = postalCode;
        City = city;
        Warehouse = warehouse;
        SalePersonPhone = salePersonPhone;
        Note = note;
        Phones = phones;
        Signed = signed;
        Latitude = latitude;
        Longitude = longitude;
        Polizon = polizon;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getClient() {
        return Client;
    }

    public void setClient(String client) {
        Client = client;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPackages() {
        return Packages;
    }

    public void setPackages(String packages) {
        Packages = packages;
    }

    public String getAddressName() {
        return AddressName;
    }

    public void setAddressName(String addressName) {
        AddressName = addressName;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        PostalCode = postalCode;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getWarehouse() {
        return Warehouse;
    }

    public void setWarehouse(String warehouse) {
        Warehouse = warehouse;
    }

    public String getSalePersonPhone() {
        return SalePersonPhone;
    }

    public void setSalePersonPhone(String salePersonPhone) {
        SalePersonPhone = salePersonPhone;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * client.
     */
    public ArrayList<String> getPhones() {
        return Phones;
    }

    public void setPhones(ArrayList<String> phones) {
        Phones = phones;
    }

    public String getSigned() {
        return Signed;
    }

    public void setSigned(String signed) {
        Signed = signed;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getPolizon() {
        return Polizon;
    }

    public void setPolizon(String polizon) {
        Polizon = polizon;
    }
}

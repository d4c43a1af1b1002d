/*
 * Maps one route from the get_routes response and adds a local flag, isHeader, that no annotation
 * maps. The remaining fields are text read from fixed JSON keys. Ruta implements Serializable with
 * no serialVersionUID declared, so the JVM computes one from the class shape, and changing its
 * members changes that value.
 */
package misavik.es.repartoverdnatura.MODELS;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ruta implements Serializable{

    private Boolean isHeader = false;

    @SerializedName("Id")
    private String Id;

    @SerializedName("Hour")
    private String Hour;

    @SerializedName("Date")
    private String Date;

    @SerializedName("M3")
    private String M3;

    @SerializedName("Plate")
    private String Plate;

    @SerializedName("Agency")
    private String Agency;

    @SerializedName("Driver")
    private String Driver;

    @SerializedName("kmStart")
    private String kmStart;

    @SerializedName("kmEnd")
    private String kmEnd;

    @SerializedName("dStart")
    private String dStart;

    @SerializedName("dEnd")
    private String dEnd;

    /**
     * Chofer and Driver come from different JSON keys and are stored separately. Setting one
     * leaves the other unchanged.
     */
    @SerializedName("Chofer")
    private String Chofer;



    /**
     * Gson calls this no-argument constructor when it builds a Ruta from JSON. The isHeader
     * initializer therefore runs, and each parsed route starts with the flag false.
     */
    public Ruta(){

    }

    public Ruta(String id, String hour, String date, String m3, String plate, String agency, String driver, String kmStart, String kmEnd, String dStart, String dEnd, String chofer) {
        Id = id;
        Hour = hour;
        Date = date;
        M3 = m3;
        Plate = plate;
        Agency = agency;
        Driver = driver;
        this.kmStart = kmStart;
        this.kmEnd = kmEnd;
        this.dStart = dStart;
        this.dEnd = dEnd;
        this.Chofer = chofer;
    }

    public Boolean getHeader() {
        return isHeader;
    }

    /**
     * Accepts null. A caller that unboxes getHeader() into a boolean would then throw a
     * NullPointerException.
     */
    public void setHeader(Boolean header) {
        isHeader = header;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getHour() {
        return Hour;
    }

    public void setHour(String hour) {
        Hour = hour;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getM3() {
        return M3;
    }

    public void setM3(String m3) {
        M3 = m3;
    }

    public String getPlate() {
        return Plate;
    }

    public void setPlate(String plate) {
        Plate = plate;
    }

    public String getAgency() {
        return Agency;
    }

    public void setAgency(String agency) {
        Agency = agency;
    }

    public String getDriver() {
        return Driver;
    }

    public void setDriver(String driver) {
        Driver = driver;
    }

    public String getKmStart() {
        return kmStart;
    }

    public void setKmStart(String kmStart) {
        this.kmStart = kmStart;
    }

    public String getKmEnd() {
        return kmEnd;
    }

    public void setKmEnd(String kmEnd) {
        this.kmEnd = kmEnd;
    }

    public String getdStart() {
        return dStart;
    }

    public void setdStart(String dStart) {
        this.dStart = dStart;
    }

    public String getdEnd() {
        return dEnd;
    }

    public void setdEnd(String dEnd) {
        this.dEnd = dEnd;
    }

    public String getChofer() {
        return Chofer;
    }

    public void setChofer(String chofer) {
        Chofer = chofer;
    }
}

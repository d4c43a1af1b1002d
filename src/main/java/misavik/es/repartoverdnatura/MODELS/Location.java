/*
 * Holds longitude and latitude as public strings. The constructor takes longitude first.
 */
package misavik.es.repartoverdnatura.MODELS;

public class Location {

    public String Longitude;

    public String Latitude;

    public Location(String Longitude, String Latitude){
        this.Longitude = Longitude;
        this.Latitude = Latitude;
    }

}

/*
 * Holds a signature string, the ticket numbers it covers and a Location, plus a client name and
 * client id filled in later through setters. Ticket numbers here are Integers, while NoteSave
 * holds its tickets as strings.
 */
package misavik.es.repartoverdnatura.MODELS;

import java.util.List;

public class SignDataUpload {

    private String Sign;
    private List<Integer> Tickets;
    private Location Location;
    private String clientName;
    private String idClient;

    /**
     * Sets clientName and idClient to empty strings rather than null, so an instance serialized
     * before the setters run carries empty values for them. The ticket list and the location are
     * kept by reference, not copied.
     */
    public SignDataUpload(String sign, List<Integer> ticket, Location location){
        this.clientName = "";
        this.idClient= "";
        this.Sign = sign;
        this.Tickets = ticket;
        this.Location = location;
    }

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }

    public List<Integer> getTickets() {
        return Tickets;
    }

    public void setTickets(List<Integer> tickets) {
        Tickets = tickets;
    }

    public Location getLocation() {
        return Location;
    }

    public void setLocation(Location location) {
        Location = location;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getIdClient() {
        return idClient;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }
}

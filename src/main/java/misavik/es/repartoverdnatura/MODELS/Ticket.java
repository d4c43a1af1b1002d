/*
 * Holds a ticket id, a title and an address text. All three fields start as empty strings.
 */
package misavik.es.repartoverdnatura.MODELS;

public class Ticket {

    private String idTicket = "";
    private String txtTitulo = "";
    private String txtDireccion = "";

    /**
     * Keeps the empty-string defaults, so the getters return "" rather than null until a setter
     * runs. The three-argument constructor can still store null if null is passed in.
     */
    public Ticket(){

    }

    public Ticket(String idTicket, String txtTitulo, String txtDireccion) {
        this.idTicket = idTicket;
        this.txtTitulo = txtTitulo;
        this.txtDireccion = txtDireccion;
    }

    public String getIdTicket() {
        return idTicket;
    }

    public void setIdTicket(String idTicket) {
        this.idTicket = idTicket;
    }

    public String getTxtTitulo() {
        return txtTitulo;
    }

    public void setTxtTitulo(String txtTitulo) {
        this.txtTitulo = txtTitulo;
    }

    public String getTxtDireccion() {
        return txtDireccion;
    }

    public void setTxtDireccion(String txtDireccion) {
        this.txtDireccion = txtDireccion;
    }
}

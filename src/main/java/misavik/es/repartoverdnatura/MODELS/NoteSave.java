/*
 * Pairs one note with a list of ticket ids kept as strings. No getters expose the fields.
 */
package misavik.es.repartoverdnatura.MODELS;

import java.util.List;

public class NoteSave {

    private String note;
    private List<String> Tickets;

    public NoteSave(String note, List<String> tickets) {
        this.note = note;
        this.Tickets = tickets;
    }
}

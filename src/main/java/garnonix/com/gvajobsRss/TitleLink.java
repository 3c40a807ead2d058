/*
 * Keeps a title and a link in final fields set once by the constructor.
 */
package garnonix.com.gvajobsRss;

// una oferta filtrada por la búsqueda: su título y su enlace
public class TitleLink {
    private final String title;
    private final String link;

    public TitleLink(String title, String link) {
        this.title = title;
        this.link = link;
    }
}

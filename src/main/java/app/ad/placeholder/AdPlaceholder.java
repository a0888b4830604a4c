/*
 * Empty type with no fields; its one constructor takes no arguments.
 */
package app.ad.placeholder;

public class AdPlaceholder {

    public AdPlaceholder() {
        super();
    }
}

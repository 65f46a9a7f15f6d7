/*
 * Contract for objects that expose a string identifier through getId.
 */
package app.identity;

public interface Identifiable {
    String getId();
}

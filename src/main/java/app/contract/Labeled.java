/*
 * Declares a single getter that returns an object's display label.
 */
package app.contract;

public interface Labeled {
     String getLabel();
}

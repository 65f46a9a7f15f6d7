/*
 * Three empty static stage hooks; calling any of them does nothing.
 */
package app.identity.marker;

public class Stages {

    public static final void onStart() {
    }

    public static final void onStop() {
    }

    public static final void onError() {
    }
}

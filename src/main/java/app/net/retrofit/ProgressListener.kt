/*
 * Callback interface that receives a Progress object when transfer progress is reported.
 */
package app.net.retrofit

public interface ProgressListener {

    fun onProgress(progress: Progress)
}

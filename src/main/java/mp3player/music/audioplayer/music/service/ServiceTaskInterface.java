/*
 * Supplies one HTTP transport and one Gson-based JSON factory as interface constants, so every
 * implementing class shares the same two instances.
 */
package mp3player.music.audioplayer.music.service;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

public interface ServiceTaskInterface {
    HttpTransport transport = AndroidHttp.newCompatibleTransport();
    JsonFactory jsonFactory = new GsonFactory();


}

/*
 * Loads the bundled program catalog once and hands out the parsed result. getInstance creates the
 * single factory on first use. fetchMockProgramObject parses on its first call and caches the
 * result in that instance. createMockProgramObject picks a raw resource by device language and
 * reads it through a Gson whose registered adapter builds the object.
 */
package ru.sollenix.gymapplib.programcatalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.commons.lang.ArrayUtils;

import ru.sollenix.gymapplib.AndroidApplication;

public class CatalogProgramFactory {

    /**
     * volatile so that a thread seeing a non-null reference under double-checked locking also sees
     * a fully built factory.
     */
    private static volatile CatalogProgramFactory instance;
    private MockProgramObject mockProgramObject;

    public static CatalogProgramFactory getInstance() {
        // Reading the volatile field once into a local saves a second volatile read when the
        // instance already exists.
        CatalogProgramFactory localInstance = instance;
        if (localInstance == null) {
            synchronized (CatalogProgramFactory.class) {
                // Re-read inside the lock because another thread may have created the instance
                // before this one got the monitor.
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new CatalogProgramFactory();
                }
            }
        }
        return localInstance;
    }

    public MockProgramObject fetchMockProgramObject() {
        // Only the first call parses; later calls return the same cached object.
        if (mockProgramObject == null) {
            mockProgramObject = createMockProgramObject();
        }
        return mockProgramObject;
    }

    private MockProgramObject createMockProgramObject() {
        String filename;
        // Only the nine listed language codes have their own file. For example, "de" loads
        // export_de, while "ja" falls back to export_en.
        if(ArrayUtils.contains(new String[]{"ru", "ar", "de", "es", "fr", "it", "pl", "pt", "tr"}, Locale.getDefault().getLanguage())) {
            filename = "export_" + Locale.getDefault().getLanguage();
        } else {
            filename = "export_en";
        }

        InputStream is = AndroidApplication.getInstance().getResources().openRawResource(
                AndroidApplication.getInstance().getResources().getIdentifier(
                filename, "raw", AndroidApplication.getInstance().getPackageName()));
        InputStreamReader reader = new InputStreamReader(is);
        // Closing the reader in finally also closes the resource stream. A failing close is
        // swallowed so it cannot replace the parse result or a parse exception.
        try {
            MockProgramObject mockProgramObject = createGson().fromJson(reader, MockProgramObject.class);
            return mockProgramObject;
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }


    private static Gson createGson() {
        // Registering MockProgramObject.Serializer makes fromJson for that class run its
        // hand-written deserialize.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .registerTypeAdapter(MockProgramObject.class, new MockProgramObject.Serializer())
                .create();
        return gson;
    }
}

/* Reads a seed data file of the stand-in OA server (stubs/server/data, on the class path under oaserver/). */
package oaserver;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public final class Seed {
    private Seed() {}

    public static <T> T load(String file, Type type) {
        try (Reader in = new InputStreamReader(Seed.class.getResourceAsStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        } catch (Exception e) {
            throw new IllegalStateException("seed file " + file, e);
        }
    }
}

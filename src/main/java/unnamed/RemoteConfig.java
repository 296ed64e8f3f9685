/*
 * Builds a named, expiring config holding a Bounds box from a JSON object whose keys come from
 * AppConfig. Each field is read in its own try block, so a missing key affects only that field. If
 * the bounds cannot be read, a Bounds built from the Context is used instead.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    public String name = "";
    public long expiration;
    public Bounds config;

    public RemoteConfig(JSONObject object, Context context) {

        try {
            name = object.getString(AppConfig.INSTANCE.getNameKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This read runs after the first one, so when both keys exist the alt name wins; when
        // neither exists, name stays the empty string.
        try {
            name = object.getString(AppConfig.INSTANCE.getAltNameKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            expiration = object.getLong(AppConfig.INSTANCE.getExpirationKey());
        } catch (JSONException e) {
            e.printStackTrace();
            expiration = 0;
        }

        try {
            JSONObject subObj = object.getJSONObject(AppConfig.INSTANCE.getConfigKey());
            // The values are read here in y1, x1, x2, y2 order but passed to Bounds as x1, y1, x2,
            // y2. A missing sub-object, a missing key or a non-int value all fall through to the
            // catch.
            int y1 = subObj.getInt(AppConfig.INSTANCE.getMinYKey());
            int x1 = subObj.getInt(AppConfig.INSTANCE.getMinXKey());
            int x2 = subObj.getInt(AppConfig.INSTANCE.getMaxXKey());
            int y2 = subObj.getInt(AppConfig.INSTANCE.getMaxYKey());
            config = new Bounds(x1, y1, x2, y2);
        } catch (Exception e) {
            // The catch takes any Exception. It calls clearErrors before reportFallback, then
            // builds Bounds from the context.
            AppConfig.INSTANCE.clearErrors();
            AppConfig.INSTANCE.reportFallback();
            config = new Bounds(context);
        }
    }

    /**
     * Throws only if raw is not valid JSON; once parsed, key errors are handled by the JSONObject
     * constructor.
     */
    public RemoteConfig(String raw, Context context) throws JSONException {
        this(new JSONObject(raw), context);
    }

    public String getName() {
        return name;
    }

    public long getExpiration() {
        return expiration;
    }

    public Bounds getConfig() {
        return config;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setConfig(Bounds config) {
        this.config = config;
    }
}

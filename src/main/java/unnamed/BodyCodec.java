/*
 * Converts a request body into text of the stated content type and parses response text back;
 * either step may throw JSONException.
 */
package unnamed;

import org.json.JSONException;

public interface BodyCodec <Body,Response>{
    String CONTENT_TYPE_JSON = "application/json";
    String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    String getContentType();

    String serializeBody(Body body) throws JSONException;

    Response parseResponse(String body) throws JSONException;
}

/*
 * Posts a deviceId form field to the get-resources endpoint under baseUrl and parses the reply as
 * a JSON object. postRequest returns null both for an empty reply and for any failure, so callers
 * cannot tell the two apart.
 */
package app.consent;

import java.util.HashMap;

import org.json.JSONObject;

public class ResourceClient {
    public String baseUrl = "https://www.teamportal.example/app";

    private JSONObject postRequest(HashMap params, String resource) {
        try {
            // The path is joined with "/", so a baseUrl ending in "/" would produce a double
            // slash.
            HttpRequest httpRequest = new HttpRequest(baseUrl + "/" + resource);
            String response =
                httpRequest
                    .asPost()
                    .writeParams(params)
                    .readResponse();

            if (response.length() != 0) {
                return new JSONObject(response);
            } else {
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public JSONObject fetchResources(String deviceId) {
        HashMap params = new HashMap();
        params.put("deviceId", deviceId);
        return postRequest(params, "get-resources");
    }
}

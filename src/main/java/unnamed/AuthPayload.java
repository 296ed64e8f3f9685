/*
 * Exposes a device id and auth token through the LabelSource accessors: the first accessor gives
 * the token, the second the app key from AppConfig, and the third the device id.
 */
package unnamed;

public class AuthPayload implements LabelSource {
    public final String deviceId;
    public final String authToken;

    public AuthPayload(String deviceId, String authToken) {
        this.deviceId = deviceId;
        this.authToken = authToken;
    }

    @Override
    public String getFirst() {
        return authToken;
    }

    @Override
    public String getSecond() {
        return AppConfig.INSTANCE.getAppKey();
    }

    @Override
    public String getThird() {
        return deviceId;
    }
}

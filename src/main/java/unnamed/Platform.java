package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's services that the layers call: its .jad properties and platformRequest.
 */
public final class Platform {
    private MIDlet midlet;

    public Platform(MIDlet midlet) {
        this.midlet = midlet;
    }

    public String getProperty(String key) {
        return this.midlet.getAppProperty(key);
    }

    public void platformRequest(String url) {
        try {
            this.midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

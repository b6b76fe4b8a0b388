package info.androidhive.customlistviewvolley.app;

/**
 * A saved address: a short title and the address itself.
 */
public class AddressSchema {
    private String title;
    private String addressText;

    public AddressSchema(String title, String addressText) {
        this.title = title;
        this.addressText = addressText;
    }

    public String getTitle() {
        return title;
    }

    public String getAddressText() {
        return addressText;
    }
}

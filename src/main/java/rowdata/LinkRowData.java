/*
 * Holds the fields a provider row reads from its JSON, on top of what ChatMessage's constructor
 * takes from the same object. Strings come through optString and flags through optBoolean, so no
 * key has to be present.
 */
package rowdata;

import org.json.JSONObject;

/**
 * A provider row's data ("type": "provider"): "location_subtitle", "gray_subtitle" (languages),
 * "profile_image", "available_now", "vpcp_label", "vpcp_tooltip", "bh_accepts_video",
 * "bh_can_prescribe", "bh_not_accepting_new_patients", "profile_url".
 */
public class LinkRowData extends ChatMessage {
    public String locationSubtitle;
    public String graySubtitle;
    public String profileImage;
    public String availableNow;
    public String vpcpLabel;
    public String vpcpTooltip;
    public boolean bhAcceptsVideo;
    public boolean bhCanPrescribe;
    public boolean bhNotAcceptingNewPatients;

    public LinkRowData(JSONObject json) {
        super(json);
        // A missing key gives an empty string rather than null, so these fields can be tested with
        // isEmpty.
        locationSubtitle = json.optString("location_subtitle");
        graySubtitle = json.optString("gray_subtitle");
        profileImage = json.optString("profile_image");
        availableNow = json.optString("available_now");
        vpcpLabel = json.optString("vpcp_label");
        vpcpTooltip = json.optString("vpcp_tooltip");
        // A missing flag reads as false.
        bhAcceptsVideo = json.optBoolean("bh_accepts_video");
        bhCanPrescribe = json.optBoolean("bh_can_prescribe");
        bhNotAcceptingNewPatients = json.optBoolean("bh_not_accepting_new_patients");
    }
}

// Stand-in for Google Play services' LocationSettingsRequest: what MainActivity builds for a
// settings check; nothing here checks settings, so it holds nothing.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

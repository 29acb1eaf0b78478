// Stand-in for Google Mobile Ads' AdManagerAdRequest (com.google.android.gms.ads.admanager): the targeting of an ad request.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {

    private final Map<String, Object> customTargeting;
    private final String contentUrl;

    private AdManagerAdRequest(Builder builder) {
        customTargeting = new HashMap<>(builder.customTargeting);
        contentUrl = builder.contentUrl;
    }

    /**
     * The SDK's request returns its custom targeting as a Bundle, while this stub returns the map
     * copied from the builder.
     */
    public Map<String, Object> getCustomTargeting() {
        return customTargeting;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private final Map<String, Object> customTargeting = new HashMap<>();
        private String contentUrl;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, values);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}

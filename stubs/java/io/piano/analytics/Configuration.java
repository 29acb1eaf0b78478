// Stand-in for Piano Analytics' Configuration (io.piano.analytics): collect domain, site and default privacy mode.
package io.piano.analytics;

/**
 * Only three settings here; Piano Analytics' own builder also takes others, such as the visitor id
 * type.
 */
public class Configuration {

    final String collectDomain;
    final int site;
    final String privacyDefaultMode;

    private Configuration(Builder builder) {
        collectDomain = builder.collectDomain;
        site = builder.site;
        privacyDefaultMode = builder.privacyDefaultMode;
    }

    public static class Builder {
        private String collectDomain;
        private int site;
        private String privacyDefaultMode = PianoAnalytics.PrivacyVisitorMode.OPTIN.stringValue();

        public Builder withCollectDomain(String collectDomain) {
            this.collectDomain = collectDomain;
            return this;
        }

        public Builder withSite(int site) {
            this.site = site;
            return this;
        }

        public Builder withPrivacyDefaultMode(String privacyDefaultMode) {
            this.privacyDefaultMode = privacyDefaultMode;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}

// Stand-in for com.mapbox.mapboxsdk.plugins.offline.model.OfflineDownloadOptions of the Mapbox offline
// plugin (mapbox-android-plugin-offline-v9): the region definition and its metadata.
package com.mapbox.mapboxsdk.plugins.offline.model;

import com.mapbox.mapboxsdk.offline.OfflineRegionDefinition;

public class OfflineDownloadOptions {
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;

    private OfflineDownloadOptions(OfflineRegionDefinition definition, byte[] metadata) {
        this.definition = definition;
        this.metadata = metadata;
    }

    public static Builder builder() {
        return new Builder();
    }

    public OfflineRegionDefinition definition() {
        return definition;
    }

    public byte[] metadata() {
        return metadata;
    }

    public static class Builder {
        private OfflineRegionDefinition definition;
        private byte[] metadata = new byte[0];

        public Builder definition(OfflineRegionDefinition definition) {
            this.definition = definition;
            return this;
        }

        public Builder metadata(byte[] metadata) {
            this.metadata = metadata;
            return this;
        }

        public OfflineDownloadOptions build() {
            if (definition == null) {
                throw new IllegalStateException("Missing required properties: definition");
            }
            return new OfflineDownloadOptions(definition, metadata);
        }
    }
}

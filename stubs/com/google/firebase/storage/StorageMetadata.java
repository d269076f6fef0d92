// Stand-in for Firebase Storage (not served here); the metadata of a stored file.
package com.google.firebase.storage;

public class StorageMetadata {
    private String contentType;

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}

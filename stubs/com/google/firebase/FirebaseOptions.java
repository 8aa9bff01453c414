// Stand-in for Firebase's FirebaseOptions (Firebase is served by no registry here): the values
// that FirebaseManager reads from google-services.json.
package com.google.firebase;

public final class FirebaseOptions
{
    private final String applicationId;
    private final String apiKey;
    private final String databaseUrl;
    private final String gcmSenderId;
    private final String storageBucket;

    private FirebaseOptions(Builder builder)
    {
        applicationId = builder.applicationId;
        apiKey = builder.apiKey;
        databaseUrl = builder.databaseUrl;
        gcmSenderId = builder.gcmSenderId;
        storageBucket = builder.storageBucket;
    }

    /**
     * Only getter here; the real class also reads back the other four values.
     */
    public String getGcmSenderId()
    {
        return gcmSenderId;
    }

    public static final class Builder
    {
        private String applicationId;
        private String apiKey;
        private String databaseUrl;
        private String gcmSenderId;
        private String storageBucket;

        public Builder setApplicationId(String applicationId)
        {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey)
        {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl)
        {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId)
        {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket)
        {
            this.storageBucket = storageBucket;
            return this;
        }

        /**
         * No check that the application id is set, unlike Firebase, which rejects an empty one.
         */
        public FirebaseOptions build()
        {
            return new FirebaseOptions(this);
        }
    }
}

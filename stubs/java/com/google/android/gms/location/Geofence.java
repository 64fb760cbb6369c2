// Stand-in for Google Play services location (plain stand-in): a geofence, known by its request
// id, built from the region and transitions it is given.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private String region;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            region = latitude + "," + longitude + " r=" + radius;
            return this;
        }

        /**
         * Ignored here, as is the transition type below; Play services keeps both on the geofence.
         */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        /**
         * Play services throws when a required setting is unset; this stub checks nothing.
         */
        public Geofence build() {
            final String id = requestId;
            final String where = region;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }

                @Override
                public String toString() {
                    return id + " @ " + where;
                }
            };
        }
    }
}

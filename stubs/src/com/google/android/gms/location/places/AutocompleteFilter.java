// Stand-in for Google Places API's AutocompleteFilter: the stand-in search finds nothing, so no setting is kept.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    AutocompleteFilter() {
    }

    public static final class Builder {
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public Builder setCountry(String country) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}

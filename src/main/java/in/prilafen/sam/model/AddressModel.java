/*
 * Holds a reverse-geocoding reply read by Gson. The field names must match the JSON keys, which is
 * why formatted_address keeps its underscore.
 */
package in.prilafen.sam.model;

import java.util.List;

/** A reverse-geocoding reply: {"results":[{"formatted_address":"..."}]}. */
public class AddressModel {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}

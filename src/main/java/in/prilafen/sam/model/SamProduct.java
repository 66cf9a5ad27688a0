package in.prilafen.sam.model;

/** A recharge plan: price in rupees, validity extension in months. */
public class SamProduct extends ExtendedModel {

    private int price;
    private int validityExtension;
    private boolean active;

    public int getPrice() {
        return price;
    }

    public int getValidityExtension() {
        return validityExtension;
    }

    public boolean isActive() {
        return active;
    }
}

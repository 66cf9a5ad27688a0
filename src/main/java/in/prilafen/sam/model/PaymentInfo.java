/*
 * Write-only body of the payments call; price and validityExtension mirror a chosen SamProduct.
 * Any number left unset goes out as 0, and a null paymentId is omitted by Gson.
 */
package in.prilafen.sam.model;

public class PaymentInfo {

    private long deviceId;
    private String paymentId;
    private int price;
    private int validityExtension;
    private long productId;

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setValidityExtension(int validityExtension) {
        this.validityExtension = validityExtension;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}

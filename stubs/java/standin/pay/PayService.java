package standin.pay;

/**
 * Stand-in for the payment service the app pays through (Alipay in the original): a billing
 * service that can't be had here. It answers every order unpaid; nothing in the app can change
 * that.
 */
public class PayService {

    /**
     * Pays one order: true when the user paid it. A paid order is also reported by the service
     * itself to the order's notify URL.
     */
    public interface Payer {
        boolean pay(String orderId, float amount, String notifyUrl);
    }

    private static final Payer UNPAID = new Payer() {
        @Override
        public boolean pay(String orderId, float amount, String notifyUrl) {
            return false;
        }
    };

    private static Payer sPayer = UNPAID;

    /**
     * For tests only: another payer in place of the stand-in's own answer; null puts it back.
     */
    public static void setPayer(Payer payer) {
        sPayer = payer == null ? UNPAID : payer;
    }

    /**
     * Blocks while the user pays, as the real service does: call it off the main thread.
     */
    public static boolean pay(String orderId, float amount, String notifyUrl) {
        return sPayer.pay(orderId, amount, notifyUrl);
    }
}

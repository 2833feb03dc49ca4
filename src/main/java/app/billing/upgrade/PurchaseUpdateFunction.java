/*
 * Presents a fixed purchase-update callback as a two-argument Kotlin function through the shared
 * INSTANCE. invoke turns the BillingResult and purchase list into a message string and returns
 * Unit without touching any state. A PurchaseUpdatedListener built on it therefore leaves the
 * upgrade flag alone.
 */
package app.billing.upgrade;

import com.android.billingclient.api.BillingResult;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.reflect.KDeclarationContainer;

public final class PurchaseUpdateFunction extends FunctionReference implements Function2 {
    public static final PurchaseUpdateFunction INSTANCE = new PurchaseUpdateFunction();

    @Override
    public final String getSignature() {
        return "invoke(Lcom/android/billingclient/api/BillingResult;Ljava/util/List;)V";
    }

    /**
     * super(2) sets the arity that FunctionReference reports, matching the two parameters in
     * getSignature.
     */
    public PurchaseUpdateFunction() {
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        BillingResult result = (BillingResult) obj;
        List list = (List) obj2;
        String tag = BillingHelper.TAG;
        StringBuilder message = new StringBuilder("onPurchasesUpdated ");
        message.append(result);
        message.append(".responseCode, ");
        message.append(list);
        message.toString();
        String tag2 = BillingHelper.TAG;
        return Unit.INSTANCE;
    }

    @Override
    public final String getName() {
        return "onPurchasesUpdated";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return null;
    }
}

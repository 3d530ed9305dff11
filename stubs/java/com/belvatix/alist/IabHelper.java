// Stand-in for the in-app billing helper: the billing service can't be had here. It answers
// unpaid: setup succeeds, the inventory owns nothing, and every purchase fails.
package com.belvatix.alist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper
{
    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabResult
    {
        private final boolean m_success;
        private final String m_message;

        IabResult(boolean success, String message)
        {
            m_success = success;
            m_message = message;
        }

        public boolean isSuccess()
        {
            return m_success;
        }

        public boolean isFailure()
        {
            return !m_success;
        }

        public String getMessage()
        {
            return m_message;
        }

        @Override
        public String toString()
        {
            return "IabResult: " + m_message;
        }
    }

    public static class Purchase
    {
        private final String m_sku;

        Purchase(String sku)
        {
            m_sku = sku;
        }

        public String getSku()
        {
            return m_sku;
        }
    }

    /**
     * The items owned: none.
     */
    public static class Inventory
    {
        public Purchase getPurchase(String sku)
        {
            return null;
        }
    }

    /**
     * Ignores the context and key. The public helper keeps them to bind to the billing service and
     * to check purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey)
    {
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
    {
        // Answers at once on the calling thread. The public helper queries on a background thread
        // and posts its answer back to the main thread.
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        listener.onIabPurchaseFinished(new IabResult(false, "In-app billing is not available."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void dispose()
    {
    }
}

package king.james.Bible.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;

import king.james.Bible.BaseActivity;
import king.james.Bible.R;
import king.james.Bible.cunninggarment.AppHelper;

/**
 * Offers the purchase that removes the ads. Only a purchase the billing client reports as made
 * sets "isPurchased", which the home and chapter screens read.
 */
public class PurchaseActivity extends BaseActivity {
	private final AppHelper helper = AppHelper.INSTANCE;
	private BillingClient billing;
	private SharedPreferences prefs;
	private String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		helper.applyWindowStyle(this, getWindow());
		prefs = helper.getPreferences(this, getClass().getSimpleName());
		productId = getString(R.string.mshilohMessengers);
		billing = BillingClient.newInstance(this);

		final Button buy = findViewById(R.id.purchase_buy);
		// A purchase made earlier, on this or another install, counts at once.
		if (billing.isPurchased(productId)) {
			prefs.edit().putBoolean("isPurchased", true).apply();
			buy.setEnabled(false);
		}

		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				billing.launchPurchase(PurchaseActivity.this, productId, new BillingClient.PurchaseListener() {
					@Override
					public void onPurchaseResult(String product, boolean purchased) {
						View root = findViewById(android.R.id.content);
						if (purchased) {
							prefs.edit().putBoolean("isPurchased", true).apply();
							buy.setEnabled(false);
							helper.showToast(PurchaseActivity.this, root, getString(R.string.purchase_done), "LONG", 2);
						} else {
							helper.showToast(PurchaseActivity.this, root, getString(R.string.purchase_not_done), "LONG", 0);
						}
					}
				});
			}
		});
	}
}

/*
 * Shows the account's credit balance and up to three credit purchase options fetched from the
 * server, and buys the chosen option through in-app billing. onCreate binds the views, shows a
 * spinner or a no-network message, starts FetchCreditsTask and creates the billing helper. The
 * fetched options are shown by showCreditOptions, while the click and result handlers read the
 * options from creditsMap by position. A tap stores the amount, price and SKU in fields and
 * launches the purchase flow with the amount as request code. VerifyPurchaseTask then sends the
 * purchase data to the server and, on success, consumes the purchase.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.xml.handler.KeyValueParser;
import com.belrorix.voxox.xml.handler.NullTagParser;
import com.belrorix.voxox.api.response.EmptyAckModel;
import com.belrorix.voxox.api.response.HeaderMapModel;
import com.belrorix.voxox.billing.IabHelper;
import com.belrorix.voxox.billing.Purchase;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.voicepass.R;

import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class CredtisActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Server amounts are in hundredths of a dollar; 500 divided by this gives 5.0.
	 */
	private static int dollarDivisor = 100;
	/**
	 * Sent with each purchase verification request.
	 */
	private static int apiVersion = 2;

	/**
	 * Options keyed as the server returned them; the value's last segment is the amount used for
	 * labels, price, SKU and request code.
	 */
	final HashMap<String, String> creditsMap = new HashMap<String, String>();

	/**
	 * Static, so it is shared by every instance of this activity: a second instance will not start
	 * another fetch while one is running. It is reset when the fetch reports its result.
	 */
	private static boolean fetchInProgress = false;

	private ProgressBar storeProgressBar;
	private TextView networkStatusView;
	private TextView balanceLabel;
	private TextView smallPurchaseLabel;
	private TextView mediumPurchaseLabel;
	private TextView largePurchaseLabel;
	private Button ratesButton;
	private LinearLayout purchaseLayout;
	private LinearLayout smallPurchaseLayout;
	private LinearLayout mediumPurchaseLayout;
	private LinearLayout largePurchaseLayout;

	// constants used in log messages
	private static final String IAB_TAG = "$$$$";
	/**
	 * Set in onClick from the chosen option and also passed to the billing helper as the request
	 * code, so onActivityResult can recognise the purchase result.
	 */
	int currentAmount;
	double currentPrice;
	String currentSku;
	IabHelper billingHelper;
	private ProgressDialog progressDialog;
	/**
	 * Cleared before a purchase flow starts and again after the server accepts the purchase.
	 */
	boolean purchasePending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);
		setupActionBar();
		bindViews();
		applyButtonTypeface();
		updateViewVisibility();
		startBillingSetup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the balance is reread and the three option labels are set back
		// to their resource strings.
		updateBalanceText();
	}

	private void applyButtonTypeface() {
		ratesButton.setTypeface(getBoldTypeface(), Typeface.NORMAL);
	}

	private void updateBalanceText() {
		// The balance is formatted to two decimals, e.g. 3.5 becomes "$3.50".
		balanceLabel.setText(getString(R.string.info_credits_header) + ": $"
				+ String.format("%.2f", SessionManager.INSTANCE.getExtendVersion(this)));
		smallPurchaseLabel.setText(getString(R.string.action_buy_credit_small));
		mediumPurchaseLabel.setText(getString(R.string.action_buy_credit_medium));
		largePurchaseLabel.setText(getString(R.string.action_buy_credit_large));
	}

	private void bindViews() {
		storeProgressBar = (ProgressBar) findViewById(R.id.storeprogressBar);
		balanceLabel = (TextView) findViewById(R.id.Credits_balance_label);
		smallPurchaseLabel = (TextView) findViewById(R.id.Credits_purchase_less_label);
		mediumPurchaseLabel = (TextView) findViewById(R.id.Credits_purchase_medium_label);
		largePurchaseLabel = (TextView) findViewById(R.id.Credits_purchase_large_label);
		ratesButton = (Button) findViewById(R.id.Credits_screen_calling_rates_btn);
		purchaseLayout = (LinearLayout) findViewById(R.id.Credits_purchase_layout);
		smallPurchaseLayout = (LinearLayout) findViewById(R.id.Credits_purchase_small_layout);
		mediumPurchaseLayout = (LinearLayout) findViewById(R.id.Credits_purchase_medium_layout);
		largePurchaseLayout = (LinearLayout) findViewById(R.id.Credits_purchase_large_layout);
		networkStatusView = (TextView) findViewById(R.id.networkstatus);
	}

	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setTitle(R.string.info_credits_header);
		bar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.colorActionBarDetail)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	private void updateViewVisibility() {
		// Both branches hide every option row; they differ only in whether the spinner or the
		// network status text is shown until the fetch result arrives.
		if (!loadCreditsIfConnected()) {
			networkStatusView.setVisibility(View.VISIBLE);
			purchaseLayout.setVisibility(View.GONE);
			smallPurchaseLayout.setVisibility(View.GONE);
			mediumPurchaseLayout.setVisibility(View.GONE);
			largePurchaseLayout.setVisibility(View.GONE);
			storeProgressBar.setVisibility(View.GONE);
		} else {
			storeProgressBar.setVisibility(View.VISIBLE);
			networkStatusView.setVisibility(View.GONE);
			purchaseLayout.setVisibility(View.GONE);
			smallPurchaseLayout.setVisibility(View.GONE);
			mediumPurchaseLayout.setVisibility(View.GONE);
			largePurchaseLayout.setVisibility(View.GONE);
		}
	}

	private void startBillingSetup() {
		// Keeps one billing helper per activity instance; the key comes from ServerConfig.
		if (billingHelper == null) {
			billingHelper = new IabHelper(this, ServerConfig.getIabKey());
			billingHelper.startSetup(new IabSetupListener(this));
		}
	}

	/**
	 * Returns true whenever the network is up, even when no new fetch starts because one is
	 * already running.
	 */
	private boolean loadCreditsIfConnected() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (!fetchInProgress) {
				fetchInProgress = true;
				// Emptied before each new fetch.
				creditsMap.clear();
				FetchCreditsTask task = new FetchCreditsTask(this);
				task.execute();
			}
			return true;
		}
		return false;
	}

	void showCreditOptions(HashMap<String, String> list) {

		int cnt = 0;
		// The spinner is hidden whatever the result, since the fetch has finished.
		storeProgressBar.setVisibility(View.GONE);

		// An empty map means no options, so the server-failure text is shown in the status view.
		if (list.isEmpty()) {
			if (this != null) {
				networkStatusView.setVisibility(View.VISIBLE);
				networkStatusView.setText(getString(R.string.error_server_credits_fetch_fail));
			}
			return; // no credits options means none of this section is displayed
		}
		purchaseLayout.setVisibility(View.VISIBLE); // container for all forms of
													// credit purchases

		for (String key : list.keySet()) { // 3 determined by server, not
											// guaranteed
			String name = list.get(key);
			// Rows are filled by keySet iteration order, not by amount: the first key goes to the
			// large row, the second to medium and the third to small, and any further keys are
			// ignored. Fewer than three keys leave the remaining rows hidden.
			if (cnt == 0) {
				largePurchaseLayout.setVisibility(View.VISIBLE);
				largePurchaseLabel.setText(formatDollars(lastSegment(name)));
				largePurchaseLayout.setOnClickListener(this);
			} else if (cnt == 1) {
				mediumPurchaseLayout.setVisibility(View.VISIBLE);
				mediumPurchaseLabel.setText(formatDollars(lastSegment(name)));
				mediumPurchaseLayout.setOnClickListener(this);
			} else if (cnt == 2) {
				smallPurchaseLayout.setVisibility(View.VISIBLE);
				smallPurchaseLabel.setText(formatDollars(lastSegment(name)));
				smallPurchaseLayout.setOnClickListener(this);
			}
			cnt++;
		}
	}

	/**
	 * Splits on '.' and '_' while keeping the separators as tokens, and returns the final token;
	 * "credit_500" gives "credit", "_", "500" and so returns "500". An empty string yields no
	 * tokens and returns "0".
	 */
	static String lastSegment(String text) {
		String segment = null;
		StringTokenizer tk = new StringTokenizer(text, "._", true);
		while (tk.hasMoreTokens()) {
			segment = tk.nextToken();
		}
		if (segment == null)
			segment = "0";
		return segment;
	}

	static StringBuilder formatDollars(String label) {

		StringBuilder sb = new StringBuilder();
		// The label must parse as an int, or a NumberFormatException is thrown. The double is
		// appended as is, so "1250" gives "$12.5" and "500" gives "$5.0".
		double fractional = (double) Integer.parseInt(label) / (double) dollarDivisor;
		sb.append("$").append(fractional);
		return sb;
	}

	// only applies to Large, Medium, Small buttons at 0, 1, and 2, of the
	// series
	private String getOptionAmount(HashMap<String, String> map, int pos) {
		// Uses the same keySet walk as showCreditOptions, so position 0, 1 or 2 matches the large,
		// medium or small row of the map passed in. It returns null when the map has fewer entries
		// than pos + 1.
		int cnt = 0;
		for (String key : map.keySet()) { // 3 determined by server, not
											// guaranteed
			String name = map.get(key);
			if (cnt == 0 && pos == 0)
				return lastSegment(name);
			if (cnt == 1 && pos == 1)
				return lastSegment(name);
			if (cnt == 2 && pos == 2)
				return lastSegment(name);
			cnt++;
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Works on a copy of creditsMap.
		final HashMap<String, String> creditsCopy = new HashMap<String, String>(creditsMap.size());
		creditsCopy.putAll(creditsMap);
		if (!creditsCopy.isEmpty()) {
			String lg = getOptionAmount(creditsCopy, 0);
			String md = getOptionAmount(creditsCopy, 1);
			String sm = getOptionAmount(creditsCopy, 2);

			// we will use the activity request code to determine whether this
			// result is for a purchase
			if (lg != null && requestCode == Integer.parseInt(lg) || md != null
					&& requestCode == Integer.parseInt(md) || sm != null
					&& requestCode == Integer.parseInt(sm)) {
				if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					Log.i(IAB_TAG, "onActivityResult handled by IABUtil.");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With no network the tap is ignored and no purchase fields change.
		if (AppUtils.checkNetworkAvailable(this) == false)
			return;
		
		final HashMap<String, String> creditsCopy = new HashMap<String, String>(creditsMap.size());
		creditsCopy.putAll(creditsMap);

		StringBuilder buf = new StringBuilder("credit_");
		// Each branch maps the row to its position, e.g. large with amount "1000" sets price 10.0,
		// SKU "credit_1000" and amount 1000. Any other view falls back to the small position.
		if (v == smallPurchaseLayout) {
			String max = getOptionAmount(creditsCopy, 2);
			int amt = Integer.parseInt(max);
			currentPrice = (double) amt / (double) dollarDivisor;
			currentSku = buf.append(max).toString();
			currentAmount = amt;
		} else if (v == mediumPurchaseLayout) {
			String max = getOptionAmount(creditsCopy, 1);
			int amt = Integer.parseInt(max);
			currentPrice = (double) amt / (double) dollarDivisor;
			currentSku = buf.append(max).toString();
			currentAmount = amt;
		} else if (v == largePurchaseLayout) {
			String max = getOptionAmount(creditsCopy, 0);
			int amt = Integer.parseInt(max);
			currentPrice = (double) amt / (double) dollarDivisor;
			currentSku = buf.append(max).toString();
			currentAmount = amt;
		} else {
			String max = getOptionAmount(creditsCopy, 2);
			int amt = Integer.parseInt(max);
			currentPrice = (double) amt / (double) dollarDivisor;
			currentSku = buf.append(max).toString();
			currentAmount = amt;
		}

		purchasePending = false;
		try {
			// launch the purchase UI flow; we will get a callback to
			// onActivityResult,
			// and the activity request code will be the requestCode
			// param specified in the purchase flow call
			billingHelper.launchPurchaseFlow(CredtisActivity.this, currentSku, currentAmount,
					purchaseFinishedListener, SessionManager.INSTANCE.getAccountName(this) + "_"
							+ new Date().toString());
		} catch (IllegalStateException e) {
			AppUtils.showToast(this, getString(R.string.prompt_cannot_lanuch_purchase_flow), true);
		}
	}

	/**
	 * Both listeners are created at field initialisation and hold this activity.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabPurchaseListener(this);
	IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabConsumeListener(this);

	/**
	 * Fetches the credit options: the HttpTask hooks set the client URL, the product-list
	 * parameters and a KeyValueParser to read the reply. onResult then reports the outcome on this
	 * activity's views.
	 */
	class FetchCreditsTask extends HttpTask<HeaderMapModel, KeyValueParser> implements
			HttpTask.HttpTaskListener {

		private final Context context;
		final CredtisActivity activity = CredtisActivity.this;

		public FetchCreditsTask(Context context) {
			super.setListener(this);
			this.context = context;
		}

		@Override
		public void onPrepare() {}

		@Override
		public void setUrl() {
			super.url = ServerConfig.getClientUrlNoSlash();
		}

		@Override
		public void buildParams() {
			super.params = ApiRequestBuilder.productListParams(context);
		}

		@Override
		public void createResponse() {
			super.request = new KeyValueParser();
		}

		@Override
		public void onResult(Integer result) {

			KeyValueParser response = super.request;
			HeaderMapModel model = response.getModel();

			// A result of 0 is success; the parsed header map is handed to a PreferencesUpdater
			// run on the UI thread.
			if (result == 0) {
				HashMap<String, String> headerMap = model.getHeaders();
				if (CredtisActivity.this != null) {
					runOnUiThread(new PreferencesUpdater(this, headerMap));
				}
			} else {
				// On failure the spinner is hidden, a dialog is shown and the same message stays
				// in the status view.
				storeProgressBar.setVisibility(View.GONE);
				AppUtils.showHtmlDialog(
						context,
						context.getResources().getString(R.string.info_purchase_title),
						context.getResources().getString(
								R.string.error_server_credits_fetch_fail));
				networkStatusView.setVisibility(View.VISIBLE);
				networkStatusView.setText(context.getResources().getString(
						R.string.error_server_credits_fetch_fail));
			}
			// Runs on both paths, so a later onCreate can fetch again.
			fetchInProgress = false;
		}
	}

	/**
	 * Sends a completed purchase to the server for verification. The activity's shared
	 * progressDialog field is shown in onPrepare and dismissed and cleared in onResult.
	 */
	class VerifyPurchaseTask extends HttpTask<EmptyAckModel, NullTagParser> implements
			HttpTask.HttpTaskListener {

		private final Context context;
		private final Purchase purchase;

		public VerifyPurchaseTask(Context context, Purchase purchase) {
			super.setListener(this);
			this.context = context;
			this.purchase = purchase;
		}

		@Override
		public void onPrepare() {
			progressDialog = new ProgressDialog(context);
			String appName = context.getString(R.string.application_name);
			progressDialog.setTitle(context.getResources().getString(R.string.progress_dialog_title,
					appName));
			progressDialog.setMessage(context.getResources().getString(
					R.string.progress_dialog_message));
			progressDialog.show();
		}

		@Override
		public void onResult(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// Only after the server accepts (result 0) is the purchase consumed through
			// consumeFinishedListener; otherwise a purchase failure dialog is shown and the
			// purchase is left unconsumed.
			if (result == 0) {
				purchasePending = false;
				billingHelper.consumeAsync(purchase, consumeFinishedListener);
			} else
				AppUtils.showHtmlDialog(
						context,
						context.getResources().getString(R.string.info_purchase_title),
						context.getResources().getString(R.string.error_general_purchase_fail));

		}

		@Override
		public void setUrl() {
			super.url = ServerConfig.getClientUrlNoSlash();
		}

		@Override
		public void buildParams() {
			// Sends the API version plus the purchase's original JSON, SKU and signature from the
			// billing result.
			super.params = ApiRequestBuilder.makePurchaseParams(context, apiVersion,
					purchase.getOriginalJson(), purchase.getSku(), purchase.getSignature());
		}

		@Override
		public void createResponse() {
			super.request = new NullTagParser();
		}
	}
}

package net.cyrinia.belezuca.ui;

/**
 * Activity that reads its launch input as BuyAndWinActivity$Input.
 */
public abstract class BuyAndWinActivity extends StoreDetailContainerActivity {
	public BuyAndWinActivity() {
		super();
	}

	@Override
	protected StoreDetailContainerActivity$Input getInput() {
		return getBuyAndWinInput();
	}
	
	protected BuyAndWinActivity$Input getBuyAndWinInput() {
		// The cast throws if the stored input is a plain StoreDetailContainerActivity$Input.
		return (BuyAndWinActivity$Input) super.getInput();
	}

	/**
	 * Passes the result of a step of the buy and win flow (tutorial, capture, confirmation) on as
	 * this screen's result, so RESULT_OK travels back to the screen that started the flow.
	 */
	protected void handleActivityResultCode(int resultCode) {
		setResult(resultCode);
	}
}

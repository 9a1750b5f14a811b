/*
 * Lets the user withdraw part of their balance to an Ali account, using one of two forms picked in
 * onCreate by whether an Ali account is already bound. The unbound form has amount, account twice
 * and name fields; four text watchers each set a validity flag and call updateSubmitState, which
 * enables the first submit button only when all four flags are true. submitBind asks for
 * confirmation and then sends a bind-and-withdraw request. The bound form has only an amount
 * field, whose watcher enables the second button directly, and submitCash sends a plain
 * withdrawal. Both replies go to handleApplyResult, which saves the returned user fields and
 * closes the screen once the user acknowledges.
 */
package com.dalsalor.offerwall.money;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.account.MobileSecurityActivity;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.ConfirmDialog;
import com.dalsalor.offerwall.widget.LoadingDialog2;
import com.dalsalor.offerwall.widget.SingleActionDialog;

import org.json.JSONObject;

public class AliCashActivity extends BaseBackActivity
{
	@BindView(R.id.tv_balance)
	TextView mTvBalance;
	@BindView(R.id.tv_ali_account)
	TextView mTvAliAccount;
	@BindView(R.id.layout_ali_unbind)
	LinearLayout mLayoutUnbind;
	@BindView(R.id.et_cash1)
	EditText mEtCash1;
	@BindView(R.id.et_account1)
	EditText mEtAccount1;
	@BindView(R.id.et_account2)
	EditText mEtAccount2;
	@BindView(R.id.et_name)
	EditText mEtName;
	@BindView(R.id.tv_submit1)
	TextView mTvSubmit1;
	@BindView(R.id.tv_ali_cash_desc)
	TextView mTvDesc;
	@BindView(R.id.tv_ali_cash_desc2)
	TextView mTvDesc2;
	@BindView(R.id.layout_ali_bind)
	LinearLayout mLayoutBind;
	@BindView(R.id.et_cash2)
	EditText mEtCash2;
	@BindView(R.id.tv_submit2)
	TextView mTvSubmit2;
	/**
	 * The default of 20 is overwritten at the end of onCreate with the configured minimum. The
	 * watchers read this field on every edit, so typed input is always checked against the
	 * configured value.
	 */
	private int minAmount = 20;
	private int amountStep = 10;
	/**
	 * Only the unbound form's watchers set these four flags, and updateSubmitState reads them
	 * together.
	 */
	private boolean cashAmountValid = false;
	private boolean aliAccountValid = false;
	private boolean repeatAccountValid = false;
	private boolean nameValid = false;
	/**
	 * Created on the first showLoading call and reused after that.
	 */
	private LoadingDialog2 loadingDialog = null;
	/**
	 * Built on the first resume that finds no phone, then shown again on later resumes.
	 */
	private ConfirmDialog phoneBindDialog = null;

	// The amount must reach the minimum and be a multiple of the step
	private TextWatcher cashWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			String cashAmount = s.toString();
			// A leading zero clears the field. The setText call runs this watcher again with empty
			// text, which leaves the flag false. With a minimum of 20 and a step of 10, "30"
			// passes, while "25" and "10" fail.
			if(cashAmount.startsWith("0"))
			{
				mEtCash1.setText("");
				cashAmountValid = false;
			}
			else
			{
				if(cashAmount.length() > 0)
				{
					// Integer.parseInt throws NumberFormatException on text that is not a plain
					// decimal int, including values beyond the int range.
					int amount = Integer.parseInt(cashAmount);
					cashAmountValid = amount >= minAmount && amount % amountStep == 0;
				}
				else
				{
					cashAmountValid = false;
				}
			}
			updateSubmitState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}
	};

	/**
	 * Uses the same amount rule as cashWatcher. The bound form has no other fields, so this
	 * watcher sets the second button's enabled state directly instead of using a flag.
	 */
	private TextWatcher bindCashWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			String cashAmount = s.toString();
			if(cashAmount.startsWith("0"))
			{
				mEtCash2.setText("");
				mTvSubmit2.setEnabled(false);
			}
			else
			{
				if(cashAmount.length() > 0)
				{
					int amount = Integer.parseInt(cashAmount);
					mTvSubmit2.setEnabled(amount >= minAmount && amount % amountStep == 0);
				}
				else
				{
					mTvSubmit2.setEnabled(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}
	};

	private TextWatcher aliAccountWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			String aliAccount = s.toString();
			// The account is accepted if it passes either the email check or the phone number
			// check.
			aliAccountValid = DeviceUtils.isEmail(aliAccount) || DeviceUtils.isPhoneNumber(aliAccount);
			updateSubmitState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}
	};

	private TextWatcher repeatAccountWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			String aliAccount = s.toString();
			// Checks only the format. Whether it matches the first account field is checked later,
			// in submitBind.
			repeatAccountValid = DeviceUtils.isEmail(aliAccount) || DeviceUtils.isPhoneNumber(aliAccount);
			updateSubmitState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}
	};

	private TextWatcher nameWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			String aliName = s.toString();
			// A name needs at least two characters.
			nameValid = aliName.length() > 1;
			updateSubmitState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setBackTitle("支付宝提现");
		setRightAction("联系客服", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openActivity(FAQActivity.class, null);
			}
		});
		// The balance shown here comes from the cached user info, not from a request.
		mTvBalance.setText(getString(R.string.txt_balance, AppUser.getInstance().getUserInfo().getBalance()));
		// Only the form in use gets watchers, so the fields of the hidden form never change any
		// state.
		if(AppUser.getInstance().getUserInfo().isAliBound())
		{
			showBoundView();
		}
		else
		{
			mEtCash1.addTextChangedListener(cashWatcher);
			mEtAccount1.addTextChangedListener(aliAccountWatcher);
			mEtAccount2.addTextChangedListener(repeatAccountWatcher);
			mEtName.addTextChangedListener(nameWatcher);
		}
		mTvDesc.setText(getString(R.string.txt_cash_apply_amount_ali, AppConfig.getInstance().getAliCashApplyMin()));
		mTvDesc2.setText(getString(R.string.txt_cash_apply_amount_ali, AppConfig.getInstance().getAliCashApplyMin()));
		minAmount = AppConfig.getInstance().getAliCashApplyMin();
	}

	/**
	 * submit1 belongs to the unbound form and submit2 to the bound form.
	 */
	@OnClick({R.id.tv_submit1, R.id.tv_submit2})
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_submit1:
				submitBind();
				break;

			case R.id.tv_submit2:
				submitCash();
				break;

			default:
				break;
		}
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.activity_alicashin;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The check runs on every resume rather than once in onCreate, so a phone bound on another
		// screen is picked up when the user returns.
		checkBindPhone();
	}

	// Without a bound phone number the user is asked to bind one or leave
	private void checkBindPhone()
	{
		if(TextUtils.isEmpty(AppUser.getInstance().getUserInfo().getPhone()))
		{
			if(phoneBindDialog == null)
			{
				phoneBindDialog = new ConfirmDialog(this)
						.setMessage(Html.fromHtml(getString(R.string.txt_bind_phone_waring)))
						.setDialogTitle("敬告")
						.setResultListener(new ConfirmDialog.ResultListener()
						{
							@Override
							public void onResult(int which)
							{
								// Choice 0 closes this screen; choice 1 opens the phone security
								// screen.
								switch(which)
								{
									case 0:
										finish();
										break;

									case 1:
										DeviceUtils.startActivity(AliCashActivity.this, MobileSecurityActivity.class, null);
										break;

									default:
										break;
								}
							}
						});
				phoneBindDialog.show();
				// Making the dialog non-cancelable forces the user to pick one of the two actions.
				phoneBindDialog.setCancelable(false);
			}
			else
			{
				phoneBindDialog.show();
			}
		}
	}

	private void submitCash()
	{
		// The cached balance is a string parsed as a float and compared with the integer amount.
		// For example, a balance of "25.5" with an amount of "30" shows the insufficient-balance
		// toast and sends no request.
		float balance = Float.parseFloat(AppUser.getInstance().getUserInfo().getBalance());
		String cash = mEtCash2.getText().toString();
		if(balance < Integer.parseInt(cash))
		{
			DeviceUtils.showToast(this, "余额不足");
		}
		else
		{
			showLoading();
			RequestParams params = new RequestParams();
			params.addParam("money", cash);
			requestPut("/app/cash/alipay/apply_cash.php", params, new ResultCallback<JSONObject>()
			{
				@Override
				public void onResult(boolean success, JSONObject result)
				{
					handleApplyResult(success, result);
				}
			});
		}
	}

	private void submitBind()
	{
		float balance = Float.parseFloat(AppUser.getInstance().getUserInfo().getBalance());
		final String cash = mEtCash1.getText().toString();
		if(balance < Integer.parseInt(cash))
		{
			DeviceUtils.showToast(this, "余额不足");
		}
		else
		{
			// This is the only place where the two account entries are compared for equality.
			if(!mEtAccount1.getText().toString().equals(mEtAccount2.getText().toString()))
			{
				DeviceUtils.showToast(this, "两次输入的支付宝账号不一致");
				return;
			}
			// Nothing is sent until the user confirms this dialog. The amount is captured now, but
			// the account and name fields are read only when the user confirms.
			SingleActionDialog dialog = new SingleActionDialog(this);
			dialog.setMessage("为保障您的资金安全，提现时会将您的支付宝与此账号绑定。");
			dialog.setCloseVisible(true);
			dialog.setCallback(new SingleActionDialog.OnActionListener()
			{
				@Override
				public void onAction(View v)
				{
					showLoading();
					RequestParams params = new RequestParams();
					params.addParam("money", cash);
					params.addParam("alipay_id", mEtAccount1.getText().toString());
					params.addParam("repeat_alipay_id", mEtAccount2.getText().toString());
					params.addParam("real_name", mEtName.getText().toString());
					requestPut("/app/cash/alipay/apply_bind.php", params, new ResultCallback<JSONObject>()
					{
						@Override
						public void onResult(boolean success, JSONObject result)
						{
							handleApplyResult(success, result);
						}
					});
				}
			});
			dialog.show();
		}
	}

	private void handleApplyResult(boolean success, JSONObject result)
	{
		// A reply can arrive after the screen has started finishing; in that case all UI work is
		// skipped.
		if(isFinishing())
			return;

		hideLoading();
		if(!success)
		{
			DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
			return;
		}
		// The request counts as successful only with code 0 and a non-empty data.userInfo object.
		// Any other reply, including code 0 without userInfo, falls through to the toast of desc
		// at the end.
		if(result.optInt("code") == 0)
		{
			JSONObject data = result.optJSONObject("data");
			if(data != null)
			{
				JSONObject userInfo = data.optJSONObject("userInfo");
				if(userInfo != null && userInfo.length() > 0)
				{
					String account = userInfo.optString("account");
					String aliId = userInfo.optString("alipay_id");
					String aliName = userInfo.optString("real_name");
					int wealthLevel = userInfo.optInt("wealth_level");
					int wealthIntegral = userInfo.optInt("wealth_integral");

					// The reply's "account" field is stored as the new balance.
					AppUser.getInstance().getUserInfo().setBalance(account);
					AppUser.getInstance().getUserInfo().setAliId(aliId);
					AppUser.getInstance().getUserInfo().setAliName(aliName);
					AppUser.getInstance().getUserInfo().setWealthLevel(wealthLevel);
					AppUser.getInstance().getUserInfo().setWealthIntegral(wealthIntegral);

					// The same five values are also written to preferences under m-prefixed keys.
					// apply writes them in the background.
					SharedPreferences.Editor editor = AppUser.getInstance().getPreferences().edit();
					editor.putString("mBalance", account);
					editor.putString("mAliId", aliId);
					editor.putString("mAliName", aliName);
					editor.putInt("mWealthLevel", wealthLevel);
					editor.putInt("mWealthIntegral", wealthIntegral);
					editor.apply();
					// Acknowledging this dialog closes the screen.
					SingleActionDialog dialog = new SingleActionDialog(this);
					dialog.setMessage(result.optString("desc"));
					dialog.setCallback(new SingleActionDialog.OnActionListener()
					{
						@Override
						public void onAction(View v)
						{
							finish();
						}
					});
					dialog.show();
					return;
				}
			}
		}
		DeviceUtils.showToast(this, result.optString("desc"));
	}

	/**
	 * Swaps the unbound form for the amount-only form and shows the bound account.
	 */
	private void showBoundView()
	{
		mLayoutUnbind.setVisibility(View.GONE);
		mLayoutBind.setVisibility(View.VISIBLE);
		mEtCash2.addTextChangedListener(bindCashWatcher);
		mTvAliAccount.setText(getString(R.string.txt_ali_account, AppUser.getInstance().getUserInfo().getAliId()));
		mTvAliAccount.setVisibility(View.VISIBLE);
	}

	/**
	 * Enables the first submit button only when the amount, both account entries and the name are
	 * all valid; otherwise it disables the button.
	 */
	private void updateSubmitState()
	{
		if(cashAmountValid)
		{
			if(aliAccountValid && repeatAccountValid && nameValid)
			{
				mTvSubmit1.setEnabled(true);
				return;
			}
		}
		mTvSubmit1.setEnabled(false);
	}

	/**
	 * Shows the same dialog instance each time.
	 */
	private void showLoading()
	{
		if(loadingDialog == null)
			loadingDialog = LoadingDialog2.create(this, "申请提现...");
		loadingDialog.show();
	}

	private void hideLoading()
	{
		// Guarded so that a reply arriving while nothing is loading does not dismiss anything.
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
}

/*
 * Lets the user raise one card's fixed or temporary limit, picking the new amount either on a
 * slider or by typing it on a custom numeric keyboard. loadIntentData must run before refreshUi,
 * because refreshUi uses the card data and current limit to set the slider range and the titles.
 * Slider moves are stored through onValueChanged. The confirm button runs submitLimit, which
 * checks the amount with getValidatedAmount and then sends it through an UpLimitSocketManager on a
 * worker thread. SubmitCallback turns the manager's events into loading-dialog changes or a move
 * to ResultOfLimitActivity.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.LimitDetailData;
import com.ralbemex.net.UpLimitSocketManager;
import com.ralbemex.ui.ImportKeyboard;
import com.ralbemex.ui.ShowNumSeekBar;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.KeyboardHelper;
import com.ralbemex.util.Utility;

import de.a.a.g;

public class CardLimitProcessActivtiy extends BaseActivity implements View.OnClickListener, ShowNumSeekBar.OnValueChangedListener {

    /**
     * Decides which source getValidatedAmount reads: the text field when true, the last slider
     * value when false.
     */
    private boolean isHandInput = false;//false 选中->滑动条输入，true 选中->手动输入
    /**
     * Read with the initial true of isFixedLimit as its default, so a caller that omits this extra
     * gets the fixed-limit screen.
     */
    public static String EXTRA_LIMIT_TYPE = "UP_LIMIT_TYPE_IS_GUE";//true 固额，false 临额
    public static String EXTRA_LIMIT_DATA = "UP_LIMIT_DATA";
    private Button changeButton, okButton;
    private ShowNumSeekBar seekBar;
    private View handInputLayout;
    private TextView titleText, mostMoneyText, currentMoneyText;
    private LimitDetailData.CardInfosBean cardInfo;
    private String bankName, cardLast4, cardId;
    /**
     * Last slider value as a decimal string. It stays null until the slider reports a value, so
     * confirming in slider mode before any move gives the empty-amount toast.
     */
    private String inputAmount;
    /**
     * Exclusive lower bound for a valid request, and the low end of the slider range.
     */
    private float currentLimit;
    /**
     * Holds at most one live connection: submitLimit closes the previous one before it builds a
     * new one, and onDestroy closes the last.
     */
    private UpLimitSocketManager limitSubmitter;
    private boolean isFixedLimit = true;

    //hand input
    private EditText amountInput;
    private ImportKeyboard keyboard;
    private KeyboardView keyboardView;
    private KeyboardHelper keyboardHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_limit_peocess);
        loadIntentData();
        bindViews();
        refreshUi();
    }

    /**
     * Assumes loadIntentData found a card. cardInfo and its cap string are used directly, and
     * Float.parseFloat throws on a cap that is not a number.
     */
    private void refreshUi() {
        changeButton.setText(isHandInput ? R.string.card_limit_up_precess_slid : R.string.card_limit_up_precess_hand);
        if (isHandInput) {
            seekBar.setVisibility(View.GONE);
            handInputLayout.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            handInputLayout.setVisibility(View.GONE);
        }
        if (isFixedLimit) {
            titleText.setText(bankName + cardLast4 + "调整固额");
        } else {
            titleText.setText(bankName + cardLast4 + "调整临额");
        }

        // The cap is the fixed-limit ceiling or the temporary-limit ceiling. The same string is
        // shown as text and parsed as the slider maximum, so both always match.
        if (isFixedLimit) {
            mostMoneyText.setText(cardInfo.getCardUptoMoney());
            seekBar.setRange(currentLimit, Float.parseFloat(cardInfo.getCardUptoMoney()));
        } else {
            mostMoneyText.setText(cardInfo.getCardTemporary());
            seekBar.setRange(currentLimit, Float.parseFloat(cardInfo.getCardTemporary()));
        }
        // currentLimit is a float, so a limit of 5000 prints as "5000.0".
        currentMoneyText.setText("当前额度： ¥" + currentLimit);
    }

    private void loadIntentData() {
        isFixedLimit = getIntent().getBooleanExtra(EXTRA_LIMIT_TYPE, isFixedLimit);
        cardInfo = getIntent().getParcelableExtra(EXTRA_LIMIT_DATA);
        if (cardInfo != null) {
            bankName = RalbemexMap.getBankSimpleNameByName(RalbemexMap.getBankNameById(cardInfo.getBankId()));
            cardLast4 = cardInfo.getCard4num();
            cardId = cardInfo.getCardId();
            String cardCurrentMoney;
            if (isFixedLimit) {
                // Falls back to the general current amount when the type-specific one is empty.
                // For example, an empty fixed amount and a current amount of "8000" give 8000.
                cardCurrentMoney = TextUtils.isEmpty(cardInfo.getCardCurrentFixedMoney()) ? cardInfo.getCardCurrentMoney() : cardInfo.getCardCurrentFixedMoney();
                Utility.ignoreResult("CardLimitProcessActivtiy", "getCardCurrentFixedMoney=" + cardInfo.getCardCurrentFixedMoney());
            } else {
                cardCurrentMoney = TextUtils.isEmpty(cardInfo.getCardCurrentTempMoney()) ? cardInfo.getCardCurrentMoney() : cardInfo.getCardCurrentTempMoney();
                Utility.ignoreResult("CardLimitProcessActivtiy", "getCardCurrentTempMoney=" + cardInfo.getCardCurrentTempMoney());
            }
            // Throws NumberFormatException if both strings are empty or not numeric, before any
            // view is set up.
            currentLimit = Float.parseFloat(cardCurrentMoney);
        }
    }

    private void bindViews() {
        initKeyboard();
        changeButton = (Button) findViewById(R.id.btn_change);
        okButton = (Button) findViewById(R.id.btn_ok);
        seekBar = (ShowNumSeekBar) findViewById(R.id.seek_bar_input);
        handInputLayout = findViewById(R.id.layout_hand_input);
        titleText = (TextView) findViewById(R.id.header_title);
        mostMoneyText = (TextView) findViewById(R.id.tv_most_money);
        currentMoneyText = (TextView) findViewById(R.id.tv_current_money);

        findViewById(R.id.header_back).setOnClickListener(this);
        changeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        seekBar.setmCallBack(this);
    }

    private void initKeyboard() {
        amountInput = (EditText) findViewById(R.id.edt_input);
        keyboard = (ImportKeyboard) findViewById(R.id.kb_panel);
        keyboardView = (KeyboardView) keyboard.findViewById(R.id.keyboard_view);
        // The helper drives the custom keyboard for amountInput. Its hide callback only makes the
        // panel GONE, and the panel's dismiss button routes back through the helper.
        keyboardHelper = new KeyboardHelper(this, this, amountInput, keyboardView, keyboard);
        keyboardHelper.setHideListener(new KeyboardHelper.KeyboardCallback() {
            @Override
            public void onHidden() {
                keyboard.setVisibility(View.GONE);
            }
        });
        keyboard.setOnDismissClickListener(new ImportKeyboard.DismissListener() {
            @Override
            public void onDismissClick() {
                keyboardHelper.hide();
            }
        });
        keyboardHelper.switchKeyboard(1);
        // Hides the system soft keyboard and shows the custom one instead. It returns false, so
        // the EditText still gets the touch for focus and cursor placement.
        amountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardHelper.hideSoftInput(CardLimitProcessActivtiy.this, amountInput);
                keyboardHelper.setEditText(amountInput);
                keyboardHelper.show();
                return false;
            }
        });
        // When the field loses focus, the custom keyboard closes too.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    keyboardHelper.hide();
                }
            }
        });
    }

    /**
     * Repeats only the mode part of refreshUi. Title, cap and slider range do not depend on the
     * mode, so they are left as they are.
     */
    private void toggleInputMode() {
        isHandInput = !isHandInput;
        changeButton.setText(isHandInput ? R.string.card_limit_up_precess_slid : R.string.card_limit_up_precess_hand);
        if (isHandInput) {
            seekBar.setVisibility(View.GONE);
            handInputLayout.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            handInputLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_change:
                toggleInputMode();
                break;
            case R.id.btn_ok:
                submitLimit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboard.getVisibility() == View.VISIBLE) {
            keyboard.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stores the checked amount on cardInfo before the connect call, so the request carries it.
     * Type code "2" is sent for a fixed limit and "3" for a temporary one. If connect throws the g
     * exception, the worker thread hides the loading dialog and posts a network-failure toast to
     * the UI thread.
     */
    private void submitLimit() {
        String amount = getValidatedAmount();
        if (amount != null) {
            cardInfo.setNeedUpToMoney(amount);
            if (limitSubmitter != null) {
                limitSubmitter.closeAll();
            }
            limitSubmitter = new UpLimitSocketManager(this, new SubmitCallback());
            // The URL is built on the UI thread before the worker starts, from the socket address
            // plus appId and accessToken query parameters.
            final String url = AppConfig.getInstance(CardLimitProcessActivtiy.this).getBankBillTeWsUrl() + "?appId="
                    + AppConfig.getInstance(CardLimitProcessActivtiy.this).getAtlAppId() + "&accessToken=" + AppConfig.getInstance(CardLimitProcessActivtiy.this).getAtlToken();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Called on the worker thread; showLoading posts the dialog to the UI
                        // thread.
                        showLoading();
                        limitSubmitter.connect(url, cardId,
                                isFixedLimit ? "2" : "3"
                                , cardInfo);
                        Utility.ignoreResult("start", "start_conn_UpLimitWSPool");
                    } catch (g e1) {
                        e1.printStackTrace();
                        hideLoading();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CardLimitProcessActivtiy.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Returns the amount string, or null after showing a toast. Rules, in order: not empty and not
     * "0"; above currentLimit; at most the cap; a multiple of 1000. With current 5000 and cap
     * "20000": "5000" fails, "21000" fails, "6500" fails because 6500 % 1000 is 500, and "6000"
     * passes. Text that is not a number makes Float.parseFloat throw.
     */
    public String getValidatedAmount() {
        // The text field is read first, but in slider mode it is replaced by inputAmount.
        String amount = amountInput.getEditableText().toString();
        if (!isHandInput) {
            amount = inputAmount;
        }
        if (TextUtils.isEmpty(amount) || "0".equals(amount)) {
            Toast.makeText(this, "请输入期望提额值！", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            String maxAmountStr = isFixedLimit ? cardInfo.getCardUptoMoney() : cardInfo.getCardTemporary();
            float amountFloat = Float.parseFloat(amount);
            float maxAmoutFloat = Float.parseFloat(maxAmountStr);
            if (amountFloat <= currentLimit) {
                Toast.makeText(CardLimitProcessActivtiy.this, "输入金额不能小于等于当前额度", Toast.LENGTH_SHORT).show();
                return null;
            } else if (amountFloat > maxAmoutFloat) {
                Toast.makeText(CardLimitProcessActivtiy.this, "输入金额不能大于最高调额", Toast.LENGTH_SHORT).show();
                return null;
            } else if (amountFloat % 1000 != 0) {
                Toast.makeText(CardLimitProcessActivtiy.this, "只能输入1000的整数倍", Toast.LENGTH_SHORT).show();
                return null;
            }
            return amount;
        }
    }

    @Override
    public void onValueChanged(int va) {
        inputAmount = va + "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (limitSubmitter != null) {
            limitSubmitter.closeAll();
        }
    }

    /**
     * Both outcomes open ResultOfLimitActivity with the result flag, the bank id and a reason,
     * then finish this screen. On failure the reason gets advice appended about calling the bank
     * or trying later.
     */
    class SubmitCallback implements UpLimitSocketManager.UpLimitListener {

        @Override
        public void onStatusChanged(String dir, int typ, String msg) {
        }

        @Override
        public void onSuccess(String tip) {
            Intent resultIntent = new Intent(CardLimitProcessActivtiy.this, ResultOfLimitActivity.class);
            resultIntent.putExtra(ResultOfLimitActivity.EXTRA_IS_SUCCESS, true);
            resultIntent.putExtra(ResultOfLimitActivity.EXTRA_BANK_ID, cardInfo.getBankId());
            resultIntent.putExtra(ResultOfLimitActivity.EXTRA_REASON, tip);
            startActivity(resultIntent);
            finish();
        }

        @Override
        public void onFailure(String tip) {
            Intent resultIntent = new Intent(CardLimitProcessActivtiy.this, ResultOfLimitActivity.class);
            resultIntent.putExtra(ResultOfLimitActivity.EXTRA_IS_SUCCESS, false);
            resultIntent.putExtra(ResultOfLimitActivity.EXTRA_BANK_ID, cardInfo.getBankId());
            resultIntent.putExtra(ResultOfLimitActivity.EXTRA_REASON, tip + "，您可以尝试直接拨打银行电话直接申请或稍后尝试!");
            startActivity(resultIntent);
            finish();
        }

        @Override
        public void onDialogEvent(boolean cancelable, UpLimitSocketManager.DialogEvent event) {
            if (cancelable) {
                if (event == UpLimitSocketManager.DialogEvent.DIALOG_SHOW) {
                    hideLoading();
                } else {
                    showLoading();
                }
            } else {
                hideLoading();
            }
        }

        @Override
        public void onDisconnected() {
            hideLoading();
        }
    }

    /**
     * Both helpers post to the UI thread, so the worker thread in submitLimit and the socket
     * callbacks can call them.
     */
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDefaultLoadingDialog();
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }
}

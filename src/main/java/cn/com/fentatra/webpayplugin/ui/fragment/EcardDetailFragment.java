/*
 * Lets the user find stored-value cards by a typed or terminal-read number, pick one from a
 * checkbox list, and pay the order total with it over a Bluetooth POS link. Clicks are routed by
 * onClick: search runs SearchEcardTask, which refills the shared ecards list and resets
 * checkedItems, while fetch and checkout go through runCardTask, which checks Bluetooth and the
 * POS connection before starting CardRequestTask or CheckoutTask. Both terminal tasks read the
 * total price from verifyBean, so onActivityCreated must have unpacked the arguments first. Each
 * task opens its own progress dialog before its work and dismisses it on the UI thread afterwards.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.Ecard;
import cn.com.fentatra.webpayplugin.bean.VerifyBean;
import cn.com.fentatra.webpaypluginapi.R;

import app.btsettings.UserPrefs;
import app.dialog.ConfirmDialog;
import app.http.PayRequestBuilder;
import app.ui.DialogUtils;
import app.webpay.transaction.PaymentSession;
import com.fentatra.payment.PayResult2;

import java.util.ArrayList;
import java.util.List;

public class EcardDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the VerifyBean and onActivityCreated reads it
     * back.
     */
    private final static String VERIFY_BEAN_KEY = "KEY_VERIFYBEAN";

    private VerifyBean verifyBean;
    private Context context;
    private EditText searchEdit;
    private Button searchButton;
    private Button fetchButton;
    private Button backButton;
    /**
     * Backing list for EcardAdapter; search results are copied into this same list instance rather
     * than replacing it, so the adapter's reference stays valid.
     */
    private List<Ecard> ecards = new ArrayList<Ecard>();
    private ListView ecardList;
    /**
     * Checked state keyed by list position, read by getView, refreshBottomBar and the checkout
     * scan; cleared whenever new results arrive so a selection never carries over to a different
     * card at the same position.
     */
    SparseBooleanArray checkedItems = new SparseBooleanArray();
    private BaseAdapter adapter = null;
    private LinearLayout bottomBar;
    private RadioGroup payGroup;
    private Button checkoutButton;
    private RadioButton payOption4;
    private RadioButton payOption5;
    private ProgressDialog searchProgress;
    /**
     * Null on devices without Bluetooth; runCardTask checks this before starting any terminal
     * task.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    private ProgressDialog swipeProgress;
    private ProgressDialog checkoutProgress;
    /**
     * Position of the card found checked at checkout; stays -1 until a checkout scan finds one.
     */
    private int selectedIndex = -1;

    /**
     * The bean travels in the arguments Bundle rather than a field because the framework restores
     * arguments when it recreates the fragment through the no-argument constructor.
     */
    public static Fragment newInstance(VerifyBean bean) {
        Fragment fragment = new EcardDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(VERIFY_BEAN_KEY, bean);
        fragment.setArguments(arguments);
        return fragment;
    }

    public EcardDetailFragment() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecarddetail, null);
        searchButton = (Button) view.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search);
        fetchButton = (Button) view.findViewById(R.id.btn_fetcher);
        backButton = (Button) view.findViewById(R.id.btn_back);
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        checkoutButton = (Button) view.findViewById(R.id.btn_checkout);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_ecard_pay);


        ecardList = (ListView) view.findViewById(R.id.lv_ecard);
        // The adapter is attached before any search, so the list is empty until SearchEcardTask
        // fills ecards.
        adapter = new EcardAdapter();
        ecardList.setAdapter(adapter);
        payGroup = (RadioGroup) view.findViewById(R.id.rg_pay);
        payOption4 = (RadioButton) view.findViewById(R.id.payb4);
        payOption5 = (RadioButton) view.findViewById(R.id.payb5);

        searchButton.setOnClickListener(this);
        fetchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // context and verifyBean are only assigned here, after onCreateView; every toast, dialog
        // and task relies on both.
        verifyBean = (VerifyBean) getArguments().getSerializable(VERIFY_BEAN_KEY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.elralix.webpay.bluetooth.R.id.btn_search:
                // Only a trimmed length of 11 (phone number) or 15 (card number) passes; a
                // 12-character entry, for example, shows a toast and no search runs.
                if (searchEdit.getText().toString().trim().length() != 11 && searchEdit.getText().toString().trim().length() != 15) {
                    Toast.makeText(context, "请输入11位的手机号码或15位卡号", Toast.LENGTH_SHORT).show();
                    break;
                }
                new SearchEcardTask().execute(new Void[]{null});
                break;
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_fetcher:
                runCardTask(0);
                break;
            case R.id.btn_checkout:
                // With no cards loaded there is nothing to select, so checkout stops here.
                if (ecards.size() == 0) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    break;
                }
                int count = 0;
                boolean flag = false;
                // Positions are scanned in order and the scan stops at the first checked one; with
                // rows 2 and 4 checked, selectedIndex becomes 2.
                for (int i = 0; i < ecardList.getCount(); i++) {
                    if (checkedItems.get(i, false)) {
                        count++;
                        selectedIndex = i;
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    Toast.makeText(context, "请选择一张卡", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (count > 1) {
                    Toast.makeText(context, "最多只能选择一张卡", Toast.LENGTH_SHORT).show();
                    break;
                }
                System.out.println("" + selectedIndex);
                runCardTask(1);
                break;
            default:
                break;
        }
    }

    // operateType 0 reads a card number from the terminal, 1 pays with the selected card
    private void runCardTask(int operateType) {
        if (bluetoothAdapter == null) {
            new ConfirmDialog(context).showMessage("手机蓝牙不可用");
        } else {
            // Terminal and merchant ids come from saved preferences; if the POS link is not
            // connected, no task runs and a confirm dialog whose listener leads to the POS
            // settings is shown instead.
            UserPrefs pre = new UserPrefs(context);
            String terminalId = pre.getDeviceAddress();
            String merchantId = pre.getHkMerchNo();
            if (WebpayPluginApplication.posConnection.isConnected()) {
                if (operateType == 0) {
                    new CardRequestTask(terminalId, merchantId).execute(new Void[]{null});
                } else if (operateType == 1) {
                    new CheckoutTask(terminalId, merchantId).execute(new Void[]{null});
                }
            } else {
                DialogUtils.showConfirm(context, R.string.prompt, R.string.bind, "", new NavigatePosSettingListener(this), "", null);
            }
        }
    }

    /**
     * Queries cards for the trimmed search text in the background, then, back on the UI thread,
     * swaps them into the list.
     */
    public class SearchEcardTask extends AsyncTask<Void, Void, List<Ecard>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchProgress = ProgressDialog.show(context, "", "数据加载中，请稍后 …", true, true);
        }

        @Override
        protected List<Ecard> doInBackground(Void... params) {
            return searchCards(params);
        }

        @Override
        protected void onPostExecute(List<Ecard> results) {
            showSearchResult(results);
        }

        protected List<Ecard> searchCards(Void... params) {
            List<Ecard> cards = new PayRequestBuilder(context).queryEcards(searchEdit.getText().toString().trim());
            return cards;
        }

        protected void showSearchResult(List<Ecard> cards) {
            super.onPostExecute(cards);
            searchProgress.dismiss();
            // A null or empty result leaves the previous list and its selections untouched and
            // only shows a toast.
            if (cards != null && cards.size() != 0) {
                ecards.clear();
                checkedItems.clear();
                ecards.addAll(cards);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one checkbox row per card in ecards; item ids are simply positions.
     */
    public class EcardAdapter extends BaseAdapter {

        final EcardDetailFragment fragment = EcardDetailFragment.this;

        @Override
        public int getCount() {
            return ecards.size();
        }

        @Override
        public Object getItem(int position) {
            return ecards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.items_ecard1, null);

                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_choice);
                holder.cardNoView = (TextView) view.findViewById(R.id.tv_ecardno);
                holder.memberNameView = (TextView) view.findViewById(R.id.tv_memberName);
                holder.merchNameView = (TextView) view.findViewById(R.id.tv_merch_name);
                holder.statusView = (TextView) view.findViewById(R.id.tv_status);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Ecard ecard = ecards.get(position);
            // The listener is rebound to this position before setChecked, so when a recycled row
            // is set to this position's stored state, the change is reported for this position and
            // not the row's previous one.
            holder.checkBox.setOnCheckedChangeListener(new CheckboxCheckedListener(this, position));
            holder.checkBox.setChecked(checkedItems.get(position, false));
            holder.cardNoView.setText(ecard.getCardNo());
            holder.memberNameView.setText(ecard.getMemberName());
            holder.merchNameView.setText(ecard.getMerch_name());
            if (ecard.getAcc_status().equals("0")) {
                holder.statusView.setText("");
            } else {
                holder.statusView.setText("");
            }
            return view;
        }

        class ViewHolder {
            CheckBox checkBox;
            TextView cardNoView;
            TextView memberNameView;
            TextView merchNameView;
            TextView statusView;
        }
    }

    /**
     * Shows the payment bar when any position is checked and hides it with GONE otherwise; with an
     * empty list the loop never runs, flag stays false and the bar is hidden.
     */
    final void refreshBottomBar() {
        boolean flag = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println(i);
            flag = checkedItems.get(i);
            System.out.println(flag);
            System.out.println("--");
            if (flag) {
                break;
            }
        }
        System.out.println(flag);
        if (flag) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Charges the order total on the POS terminal in the background and finishes the activity when
     * the terminal reports success.
     */
    public class CheckoutTask extends AsyncTask<Void, Void, PayResult2> {
        private String terminalId;
        private String merchantId;

        public CheckoutTask(String terminalId, String merchantId) {
            this.terminalId = terminalId;
            this.merchantId = merchantId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checkoutProgress = ProgressDialog.show(context, "", "数据加载中，请稍后 …", true, true);
        }

        @Override
        protected PayResult2 doInBackground(Void... params) {
            return submitPayment(params);
        }

        @Override
        protected void onPostExecute(PayResult2 results) {
            showPaymentResult(results);
        }

        protected PayResult2 submitPayment(Void... params) {
            int payType;
            // Maps the pay option to a terminal pay type: payOption4 gives 0, payOption5 gives 10,
            // and no selection also falls back to 0.
            if (payGroup.getCheckedRadioButtonId() == payOption4.getId()) {
                payType = 0;
            } else if (payGroup.getCheckedRadioButtonId() == payOption5.getId()) {
                payType = 10;
            } else {
                payType = 0;
            }
            PaymentSession session = PaymentSession.getInstance(getActivity(), terminalId);
            // The first argument true asks the terminal for a payment; CardRequestTask passes
            // false to only read the card.
            PayResult2 result = session.doCardIn(true, payType, verifyBean.getTotalPrice(), merchantId);
            return result;
        }

        protected void showPaymentResult(PayResult2 result) {
            super.onPostExecute(result);
            checkoutProgress.dismiss();
            // Success needs both transactionNo and status to equal "0"; status is appended to an
            // empty string so it is compared as text, and any other pair keeps the user on this
            // screen.
            if (!"0".equals(result.transactionNo) || !"0".equals(result.status + "")) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Asks the terminal to read a card and puts the returned number into the search field.
     */
    public class CardRequestTask extends AsyncTask<Void, Void, String> {
        private String terminalId;
        private String merchantId;

        public CardRequestTask(String terminalId, String merchantId) {
            this.terminalId = terminalId;
            this.merchantId = merchantId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeProgress = ProgressDialog.show(context, "", "正在请求刷卡，请稍后 …", true, true);
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestCard(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showRequestResult(result);
        }

        protected String requestCard(Void... params) {
            PaymentSession session = PaymentSession.getInstance(getActivity(), terminalId);
            // The same terminal call as checkout, with false and pay type 0; only transactionData
            // is used, taken as the card number.
            PayResult2 result = session.doCardIn(false, 0, verifyBean.getTotalPrice(), merchantId);
            return result.transactionData;
        }

        protected void showRequestResult(String cardNo) {
            super.onPostExecute(cardNo);
            swipeProgress.dismiss();
            // A null or empty card number shows a toast; otherwise the field is filled and the
            // user still has to press search.
            if (cardNo == null || "".equals(cardNo)) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            } else {
                searchEdit.setText(cardNo);
            }
        }
    }
}

/*
 * Holds an order number and an amount for a print screen. newInstance stores both in the
 * arguments, onCreateView binds the text view and print button and hands this fragment to
 * PrintClickListener, and onActivityCreated copies the two values into orderNo and money.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.fentatra.webpaypluginapi.R;

public class POSPrintFragment extends Fragment {

    private TextView printText;
    private Button printButton;

    private static final String ORDER_NO_KEY = "KEY_ORDERNO";
    private static final String MONEY_KEY ="key_money";

    /**
     * Both are null until onActivityCreated copies them from the arguments.
     */
    String orderNo;
    String money;

    public static Fragment newInstance(String orderNo,String money) {
        Fragment fragment = new POSPrintFragment();
        Bundle data = new Bundle();
        // The strings are stored with putSerializable, so they are read back with getSerializable
        // and cast.
        data.putSerializable(ORDER_NO_KEY, orderNo);
        data.putSerializable(MONEY_KEY,money);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_posprint, null);

        printText = (TextView) contentView.findViewById(R.id.tv_posprint);
        printButton = (Button) contentView.findViewById(R.id.btn_posprint);
        // The listener receives the fragment itself rather than the two values.
        printButton.setOnClickListener(new PrintClickListener(this));

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        orderNo = (String) getArguments().getSerializable(ORDER_NO_KEY);
        money = (String) getArguments().getSerializable(MONEY_KEY);

    }
 }

/*
 * Shows the result of a completed payment or revocation from a SuccessBean and a payType passed as
 * arguments, and returns a success result to the host activity when it is closed. onCreateView
 * only binds the views; onActivityCreated fills them and uses payType to choose which buttons
 * appear and whether a QR code panel is shown. onResume can then hide the reprint button again.
 * Closing goes through reset, which sets RESULT_OK with pay_result set to success and finishes the
 * activity.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import callback.Callback;
import app.ui.QrCodeEncoder;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.SuccessBean;
import cn.com.fentatra.webpaypluginapi.R;

import com.google.zxing.WriterException;

/**
 * 成功界面
 */
public class SuccessFragment extends Fragment implements Callback {
    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private static final String KEY_SUCCESS = "KEY_SUCCESS";
    private static final String KEY_PAYTYPE = "KEY_PAYTYPE";
    private static final String KEY_ISBACKOUTTYPE = "KEY_ISBACKOUTTYPE";
    Context context;
    TextView timeText, orderText, amountText;
    EditText phoneEdit;
    private Button sendButton, messageButton, reprintButton, closeButton;
    LinearLayout messageLayout;
    private TextView nameText;
    private int payType = 0;
    private TextView resultTitle;
    private boolean backoutType = false;
    private LinearLayout qgdLayout = null;
    private LinearLayout orderNoLayout;
    private TextView amountTitle;
    private TextView outOrderNoText;


    /**
     * The two-argument form defaults backoutType to false, which keeps the payment titles.
     */
    public static Fragment newInstance(SuccessBean data, int payType) {
        return newInstance(data, payType, false);
    }

    public static Fragment newInstance(SuccessBean data, int payType, boolean backoutType) {
        Fragment fragment = new SuccessFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SUCCESS, data);
        args.putInt(KEY_PAYTYPE, payType);
        args.putBoolean(KEY_ISBACKOUTTYPE, backoutType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_success, null);
        timeText = (TextView) contentView.findViewById(R.id.text_time);
        outOrderNoText = (TextView) contentView.findViewById(R.id.text_outOrderNo);
        orderText = (TextView) contentView.findViewById(R.id.text_order);
        nameText = (TextView) contentView.findViewById(R.id.text_name);
        amountText = (TextView) contentView.findViewById(R.id.text_amount);
        phoneEdit = (EditText) contentView.findViewById(R.id.ed_phone);
        messageButton = (Button) contentView.findViewById(R.id.btn_message);
        reprintButton = (Button) contentView.findViewById(R.id.btn_reprint);
        sendButton = (Button) contentView.findViewById(R.id.bt_send);
        closeButton = (Button) contentView.findViewById(R.id.btn_close);
        messageLayout = (LinearLayout) contentView.findViewById(R.id.layout_message);
        orderNoLayout = (LinearLayout) contentView.findViewById(R.id.ll_outOrderNo);
        resultTitle = (TextView) contentView.findViewById(R.id.result_title);
        amountTitle = (TextView) contentView.findViewById(R.id.amount_title);
        qgdLayout= (LinearLayout) contentView.findViewById(R.id.ll_qgd);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // UserPrefs supplies the user name shown on screen and the URL that picks the QR prefix.
        settings = new UserPrefs(context);
        Bundle args = getArguments();
        // Needs the arguments set by newInstance, because args and data are used without checks.
        SuccessBean data = (SuccessBean) args.getSerializable(KEY_SUCCESS);
        payType = args.getInt(KEY_PAYTYPE);
        backoutType = args.getBoolean(KEY_ISBACKOUTTYPE, false);
        amountText.setText(data.getStr_amount());
        timeText.setText(data.getStr_time());
        nameText.setText(settings.getUserName());
        orderText.setText(data.getStr_order());
        String outOrderNo = data.getOutOrderNo();
        // A null or empty outOrderNo hides the whole row, so only non-empty values reach the text
        // view; showSuccess in WexinCodeFragment always passes an empty one.
        if(null==outOrderNo||"".equals(outOrderNo)){
            orderNoLayout.setVisibility(View.GONE);
        }else{
            outOrderNoText.setText(null==outOrderNo||"".equals(outOrderNo)?"":outOrderNo);
        }
        // The payType checks are independent, so one value can match several of them: 100 or 200
        // hides the message button, 1 or 2 shows reprint, and 2 or 5 shows the QR panel, so
        // payType 2 matches the last two.
        if (payType == 100 || payType == 200) {
            messageButton.setVisibility(View.GONE);
        }
        if (payType == 1 || payType == 2) {
            reprintButton.setVisibility(View.VISIBLE);
        }
        if (payType == 2 || payType==5) {
            qgdLayout.setVisibility(View.VISIBLE);
            // The QR text is one of two fixed prefixes followed by the order number; the second
            // prefix is used only when the configured URL starts with the tested string, and
            // otherwise the first.
            String url=settings.getUrl();
            String path0="http://203.0.113.90:11080/NEWTRADE/PCqgdview.jsp?no=";
            String path1="http://receipt.paygate.example:80/PCqgdview.jsp?no=";
            String path2="";
            if(null!=url&&url.startsWith("http://api.paygate.example:80/cgi-bin/entrans")){
                path2=path1;
            }else{
                path2=path0;
            }
            QrCodeEncoder qrCodeEncoder=null;
            Bitmap bitmap=null;
            try {
                qrCodeEncoder = new QrCodeEncoder();
                bitmap =qrCodeEncoder.generateQrCode(path2+data.getStr_order());
                // getView works here because onActivityCreated runs after onCreateView has
                // returned the view.
                ImageView qrImage= (ImageView) getView().findViewById(R.id.iv_qc);
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }


        } else {
            qgdLayout.setVisibility(View.GONE);
        }
        // A revocation changes only the two titles; the other fields keep the payment layout.
        if (backoutType) {
            amountTitle.setText("撤销金额  :");
            resultTitle.setText("消费撤销成功");
        }

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the phone entry area between visible and gone.
                messageLayout.setVisibility(messageLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        reprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Close ends the flow through reset, the same method the Callback interface exposes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    UserPrefs settings;

    /**
     * Runs after onActivityCreated, so a canPrint of 0 hides reprint even when payType 1 or 2 has
     * shown it.
     */
    @Override
    public void onResume() {
        super.onResume();
        int canPrint = WebpayPluginApplication.posConnection.canPrint();
        if (canPrint == 0) {
            reprintButton.setVisibility(View.GONE);
        }
    }

    /**
     * Always reports the screen as available to Callback users.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Hands RESULT_OK, with pay_result set to success, back to the activity that started this one
     * and then finishes it.
     */
    @Override
    public void reset() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("pay_result", "success");
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}

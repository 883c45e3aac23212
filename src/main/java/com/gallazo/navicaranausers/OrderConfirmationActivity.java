package com.gallazo.navicaranausers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

/**
 * Shows a placed order's code and centre while the centre decides. Started by OrderSummeryActivity
 * and WebViewActivity for a new order (deleteTempCart true: the cart it came from is cleared here)
 * and by MyOrdersListAdapter for an order a centre declined; WebViewActivity also starts it for a
 * paid AMC (isAMC), which names the plan bought. The "orderConfirmation" broadcast
 * (MyFirebaseMessagingService: activity 10 accepted, 13 declined) updates the status for this order.
 */
public class OrderConfirmationActivity extends AppCompatActivity {

    public static final int ORDER_ACCEPTED = 10;
    public static final int ORDER_DECLINED = 13;

    Context context;
    TextView txtvOrderCode, txtvServiceCenterName, txtvOrderStatus;
    String orderCode;
    boolean deleteTempCart;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(OrderConfirmationActivity.this));
        setContentView(R.layout.activity_order_confirmation);
        context = this;
        setTitle(getString(R.string.order_confirmation));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        orderCode = getIntent().getStringExtra("orderCode");
        deleteTempCart = getIntent().getBooleanExtra("deleteTempCart", false);

        txtvOrderCode = (TextView) findViewById(R.id.txtv_order_confirmation_code);
        txtvServiceCenterName = (TextView) findViewById(R.id.txtv_order_confirmation_centre);
        txtvOrderStatus = (TextView) findViewById(R.id.txtv_order_confirmation_status);
        txtvOrderCode.setText(getString(R.string.order_id) + " " + orderCode);
        txtvServiceCenterName.setText(getIntent().getStringExtra("serviceCenterName"));
        txtvOrderStatus.setText(getString(R.string.waiting_for_acceptance));
        if (getIntent().getBooleanExtra("isAMC", false)) {
            // An AMC purchase has no centre to wait for: it names the plan bought.
            txtvServiceCenterName.setText(RawData.getSelectedAmcDataModel().getAmcName());
            txtvOrderStatus.setText(getString(R.string.amc_bought));
        }

        if (deleteTempCart) {
            AppPreferenceData appPreferenceData = new AppPreferenceData(context);
            RawData.setTempCartDataModel(null);
            appPreferenceData.storeIt(AppPreferenceData.TempOrderID, 0L);
            appPreferenceData.storeIt(AppPreferenceData.CartItemCount, 0L);
        }

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Notices about other orders are left to the notification.
                if (orderCode == null || !orderCode.equals(intent.getStringExtra("orderCode"))) {
                    return;
                }
                String vendorName = intent.getStringExtra("vendorName");
                if (intent.getIntExtra("activity", 0) == ORDER_ACCEPTED) {
                    txtvOrderStatus.setText(vendorName + " " + getString(R.string.order_accepted));
                } else if (intent.getIntExtra("activity", 0) == ORDER_DECLINED) {
                    txtvOrderStatus.setText(vendorName + " " + getString(R.string.order_declined));
                }
            }
        };
        // From Android 13 a receiver registered at run time says whether other apps may reach it;
        // this one hears only the app's own messaging service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, new IntentFilter("orderConfirmation"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter("orderConfirmation"));
        }
    }

    /**
     * A new order's booking screens stay under this one; leaving goes back to Home above them.
     * Reached from the orders list, it goes back to the list.
     */
    private void leave() {
        if (deleteTempCart) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}

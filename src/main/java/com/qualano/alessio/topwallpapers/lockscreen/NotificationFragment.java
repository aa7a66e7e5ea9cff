/*
 * Shows a lock screen page with the date, the Wi-Fi signal, the battery state and a swipeable list
 * of current notifications. Notifications travel over LocalBroadcastManager. onStart sends a
 * get_notifications command on the NOTIFICATION_LISTENER_COMMAND action, and
 * NotificationDataReceiver takes the reply on NOTIFICATION_LISTENER_DATA and passes it to
 * NotificationAdapter. Swiping a clearable row or tapping a row sends clear_notification back on
 * the command action. The battery and Wi-Fi receivers are registered with the activity in onResume
 * and removed in onPause, while the notification receiver lives from onCreateView to onDestroy.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.background.haloinc.R;

import eo.view.batterymeter.BatteryMeterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NotificationFragment extends Fragment {

    /**
     * Created and registered only from KitKat on, in onCreateView; onDestroy unregisters it under
     * the same version check.
     */
    private NotificationDataReceiver notificationReceiver;

    private ImageView wifiIcon;
    /**
     * Assigned only from KitKat on, the same condition under which batteryReceiver is registered,
     * so the receiver runs only after the meter has been looked up.
     */
    private BatteryMeterView batteryMeter;

    private View permissionRow;
    private RecyclerView recyclerView;

    /**
     * Stays null below KitKat, where NotificationDataReceiver, the swipe callback and the list are
     * not set up either, so nothing uses it there.
     */
    private NotificationAdapter adapter;

    class NotificationDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each delivery carries the whole current array, which the adapter uses to replace its
            // list.
            StatusBarNotification[] statusBarNotifications = (StatusBarNotification[]) intent.getParcelableArrayExtra("data");
            adapter.addNotifications(statusBarNotifications);
        }
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The unregister call must go to the same LocalBroadcastManager used for the
            // registration in onCreateView, or the receiver is not found.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These unregister calls and the registrations in onResume() must keep the same version
            // guards, because Context.unregisterReceiver throws IllegalArgumentException for a
            // receiver that is not registered.
            getActivity().unregisterReceiver(batteryReceiver);
        }
        // wifiReceiver is registered in onResume with no version check, so it is removed here with
        // none.
        getActivity().unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last
            // battery state at once and the meter fills without waiting for a change.
            getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // RSSI_CHANGED_ACTION intents reach wifiReceiver, but it acts only on
        // NETWORK_STATE_CHANGED_ACTION, so the bars refresh on network state changes.
        wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        getActivity().registerReceiver(wifiReceiver, wifiFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Asks for the current notifications each time the fragment starts. The reply comes
            // back through NotificationDataReceiver, which onCreateView registered before onStart
            // runs.
            Intent intent = new Intent("com.background.haloinc.NOTIFICATION_LISTENER_COMMAND");
            intent.putExtra("command", "get_notifications");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //CLEAR A NOTIFICATION
    private void clearNotification(StatusBarNotification statusBarNotification){
        // Uses the same command action as the request in onStart, with the notification itself in
        // the data extra.
        Intent intent = new Intent("com.background.haloinc.NOTIFICATION_LISTENER_COMMAND");
        intent.putExtra("command", "clear_notification");
        intent.putExtra("data", statusBarNotification);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    //HAS NOTIFICATION ACCESS
    private boolean hasNotificationAccess() {
        // Access counts as granted only when this app's exact package name is among the enabled
        // notification listener packages.
        final Set<String> enabledListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(getContext());
        for (String next : enabledListenerPackages) {
            if (next.equals(getContext().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    //DID USER IGNORE THE PROMPT TO ENABLE NOTIFICATION ACCESS
    private boolean isNotificationsIgnored(){
        // Read from the activity's own preferences, not from the LockScreenPrefs file; the ignore
        // button below writes the same key.
        return getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("ignore_notifications",false);
    }

    //SHOW A DIALOG TO INFORM THE USER THAT THE SYSTEM LOCKSCREEN IS ALSO ACTIVE
    private void showDoubleLockDialog() {
        String message = getString(R.string.double_lockscreen_info);
        ConfirmDialogFragment dialog;
        // Only the message is passed, with no title.
        dialog = ConfirmDialogFragment.newInstance(null, message);
        dialog.show(getParentFragmentManager(), "DoubleLockScreenDialogFragment");
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                               android.os.Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_notifications, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            batteryMeter = rootView.findViewById(R.id.batteryMeter);
        }
        wifiIcon = rootView.findViewById(R.id.wifi_signal);

        TextView dateTextView = rootView.findViewById(R.id.date_tv);
        CharSequence dateString = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        dateTextView.setText(dateString);

        permissionRow = rootView.findViewById(R.id.permission_row);
        // The prompt and its button listeners are set up only when access is missing and the user
        // has not ignored the prompt. Otherwise the row keeps the visibility given in the layout.
        if (!isNotificationsIgnored() && !hasNotificationAccess()) {
            permissionRow.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.allow_btn).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // The same lockResult value is set before finishing the activity when a
                    // notification is opened from the list.
                    LockPatternActive.lockResult = 1;
                    getActivity().finish();
                    //OPEN THE NOTIFICATION ACCESS SETTINGS
                    startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),1);
                }
            });
            rootView.findViewById(R.id.ignore_btn).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    permissionRow.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                    editor.putBoolean("ignore_notifications", true);
                    // commit writes synchronously, so the flag is stored before the click handler
                    // returns.
                    editor.commit();
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            recyclerView = rootView.findViewById(R.id.notification_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new NotificationAdapter();
            recyclerView.setAdapter(adapter);

            // Drag directions are 0, so rows cannot be reordered; swipes are allowed both ways,
            // subject to getSwipeDirs.
            ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START | ItemTouchHelper.END) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // The position can be NO_POSITION (-1) while the list is changing.
                    // isNotificationClearable turns the resulting IndexOutOfBoundsException into
                    // false, so such a row cannot be swiped.
                    int position = viewHolder.getAdapterPosition();
                    if (adapter.isNotificationClearable(position)) {
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }
                    // Returning 0 turns swiping off for rows whose notification cannot be cleared,
                    // such as ongoing ones.
                    return 0;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    int position = viewHolder.getAdapterPosition();
                    adapter.dismissNotification(position);
                }
            };
            new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);

            notificationReceiver = new NotificationDataReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.background.haloinc.NOTIFICATION_LISTENER_DATA");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(notificationReceiver, intentFilter);
        }

        KeyguardManager km = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        // If the system keyguard is locked as well, a dialog tells the user that two lock screens
        // are active.
        if (km.isKeyguardLocked()) {
            showDoubleLockDialog();
        }
        return rootView;
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level goes to the meter as received; a missing extra gives 0.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryMeter.setChargeLevel(level);

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Examples: status CHARGING gives true whatever the plug. Status FULL while plugged
            // into USB gives true. Status FULL with plugged 0, on battery, gives false.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    (status == BatteryManager.BATTERY_STATUS_FULL &&
                            (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                                    plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS));
            if (isCharging) {
                batteryMeter.setCharging(true);
            } else {
                batteryMeter.setCharging(false);
            }
        }
    };
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents for the other registered action, RSSI changes, skip this block and leave the
            // icon as it is.
            if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(networkInfo.isConnected()){
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifiManager.getConnectionInfo();
                    wifiIcon.setVisibility(View.VISIBLE);
                    // calculateSignalLevel maps the RSSI to 0..4 for five levels. Levels 0 and 1
                    // share the one-bar icon, so a signal at level 0 still shows one bar.
                    switch (WifiManager.calculateSignalLevel(info.getRssi(),5)){
                        case 0:
                        case 1:wifiIcon.setImageResource(R.drawable.ic_signal_wifi_1_bar_white_24dp);break;
                        case 2:wifiIcon.setImageResource(R.drawable.ic_signal_wifi_2_bar_white_24dp);break;
                        case 3:wifiIcon.setImageResource(R.drawable.ic_signal_wifi_3_bar_white_24dp);break;
                        case 4:wifiIcon.setImageResource(R.drawable.ic_signal_wifi_4_bar_white_24dp);break;
                        default:break;
                    }
                }else{
                    // INVISIBLE keeps the icon's space in the layout, so the neighbouring views do
                    // not shift when Wi-Fi drops.
                    wifiIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the allow button uses for the notification access settings.
        if(requestCode == 1){
            permissionRow.setVisibility(View.GONE);
        }
    }

    class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>{

        /**
         * After filtering it holds only ungrouped notifications and group summaries, in the order
         * received.
         */
        private List<StatusBarNotification> notifications;

        public NotificationAdapter(){
            notifications = new ArrayList<>();
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_notification, viewGroup, false);
            return new NotificationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NotificationAdapter.NotificationViewHolder notificationViewHolder, int i) {
            notificationViewHolder.bind(notifications.get(i));
        }

        @Override
        public int getItemCount() {
            if(notifications==null){
                return 0;
            }else{
                return notifications.size();
            }
        }

        public void addNotifications(StatusBarNotification[] statusBarNotifications){
            // Every delivery replaces the whole list rather than adding to it, so a notification
            // missing from the new array disappears from the view.
            notifications.clear();
            for (StatusBarNotification notification : statusBarNotifications) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    // Group children are dropped and their summary is kept, so a group shows as
                    // one row. For example, a summary plus three grouped messages from one app
                    // leaves just the summary. getGroup exists only from API 20, and below that
                    // every notification is kept.
                    if(notification.getNotification().getGroup()==null ||
                            (notification.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                        notifications.add(notification);
                    }
                }else{
                    notifications.add(notification);
                }
            }
            notifyDataSetChanged();
        }

        public boolean isNotificationClearable(int position){
            try {
                StatusBarNotification notification = notifications.get(position);
                // An index outside the list, including NO_POSITION, gives false instead of
                // throwing.
                return notification.isClearable();
            }catch(IndexOutOfBoundsException ignored){
                return false;
            }
        }

        public void dismissNotification(int position){
            // The row leaves the local list even when its notification is not clearable; only
            // clearable ones are also sent to be cleared.
            StatusBarNotification notification = notifications.get(position);
            if(notification.isClearable()){
                clearNotification(notification);
            }
            notifications.remove(position);
            // notifyDataSetChanged rebinds every row after the removal.
            notifyDataSetChanged();
        }

        public class NotificationViewHolder extends RecyclerView.ViewHolder{
            private final TextView titleView;
            private final ImageView smallIconView;
            private final TextView extraView;
            private final TextView whenView;
            private final TextView appNameView;
            private final LinearLayout mainContainer;
            /**
             * Taken once per holder from the fragment's context and used in bind to look up the
             * posting app's label.
             */
            private final PackageManager packageManager;

            public NotificationViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title_tv);
                smallIconView = itemView.findViewById(R.id.small_icon);
                extraView = itemView.findViewById(R.id.extra_tv);
                whenView = itemView.findViewById(R.id.when_tv);
                appNameView = itemView.findViewById(R.id.app_name_tv);
                packageManager = getContext().getPackageManager();
                mainContainer = itemView.findViewById(R.id.main_container);
            }

            private String formatRelativeTime(long time, Context context){
                // Values below 10^12 are taken as seconds and multiplied by 1000 to get
                // milliseconds before they are compared with the clock.
                if(time<1000000000000L) {
                    time *= 1000;
                }
                long now = System.currentTimeMillis();
                final long duration = now - time;
                // Future or non-positive times give null, which bind shows as an empty string.
                if(time>now || time<=0){
                    return null;
                }else if(duration<60*1000){
                    return "now";
                }else if(duration<2*60*1000){
                    return "1 m";
                }else if(duration<50*60*1000){
                    return duration/(60*1000) + " m";
                }else if(duration<90*60*1000){
                    return "1 h";
                }else if(duration<24*60*60*1000){
                    return duration/(60*60*1000) + " h";
                }else if(duration<48*60*60*1000){
                    return "1 d";
                }else{
                    return duration/(24*60*60*1000) + " d";
                }
            }

            public void bind(StatusBarNotification statusBarNotification){
                Notification notification = statusBarNotification.getNotification();
                // android.title is the extras key for the notification's title, the value of
                // Notification.EXTRA_TITLE.
                CharSequence title = notification.extras.getCharSequence("android.title");
                titleView.setText(title);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Icon icon = notification.getSmallIcon();
                    smallIconView.setImageIcon(icon);
                }else{
                    // Before Android M the small icon is a resource id of the posting app, so it
                    // is resolved through a context created for that package. If the package or
                    // the resource is not found, the stack trace is printed and the image view is
                    // left unchanged.
                    Integer smallIconResId = notification.extras.getInt(Notification.EXTRA_SMALL_ICON);
                    Context remotePackageContext = null;
                    try {
                        remotePackageContext = getContext().createPackageContext(statusBarNotification.getPackageName(), 0);
                        Drawable drawable = remotePackageContext.getResources().getDrawable(smallIconResId);
                        smallIconView.setImageDrawable(drawable);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
                String subText = notification.extras.getString(Notification.EXTRA_SUB_TEXT,null);
                if(subText!=null && subText.length()>0){
                    // The leading space separates the sub text from the text beside it. Without
                    // sub text the view is cleared, so a recycled row shows no old text.
                    extraView.setText(" "+subText);
                }else{
                    extraView.setText("");
                }
                // The time is shown only when the notification asks for it and is not showing a
                // chronometer instead.
                if(notification.extras.getBoolean(Notification.EXTRA_SHOW_WHEN,false) && !notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER,false)){
                    String whenText = formatRelativeTime(notification.when,getContext());
                    whenView.setText(whenText!=null ? " "+whenText : "");
                }else{
                    whenView.setText("");
                }

                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(statusBarNotification.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException ignored) {

                }
                // A package that cannot be found leaves the app name empty.
                final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
                appNameView.setText(applicationName);

                // COLOR_DEFAULT means the app set no accent colour, and then the icon and the name
                // are tinted black.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.color != Notification.COLOR_DEFAULT){
                    smallIconView.setColorFilter(notification.color);
                    appNameView.setTextColor(notification.color);
                } else{
                    smallIconView.setColorFilter(Color.BLACK);
                    appNameView.setTextColor(Color.BLACK);
                }

                mainContainer.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // While a pattern is enabled, tapping a notification does nothing, so its
                        // content intent is not sent from this screen.
                        if(LockScreenPrefs.isPatternEnabled(getContext())){
                            return;
                        }
                        try {
                            // The clear request goes out before the notification is opened, even
                            // when it has no content intent.
                            clearNotification(statusBarNotification);
                            if (notification.contentIntent != null) {
                                // lockResult is set and the activity finished before the pending
                                // intent is sent, in the same order as in the allow button.
                                LockPatternActive.lockResult = 1;
                                getActivity().finish();
                                notification.contentIntent.send();
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}

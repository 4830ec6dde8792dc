/*
 * Drives the web server screen: it shows the current Wi-Fi network, a start/stop button, and the
 * local and external addresses of the running WebService. onCreateView binds the views and sets
 * the Wi-Fi look from NetUtils. It also restores the running look if the service is already up,
 * and registers WifiStatusReceiver, which onDestroyView unregisters. Button clicks use the
 * isWifiOn flag, which only the receiver changes, to choose between showing the Wi-Fi setup dialog
 * and starting or stopping the service. ShowExternalIptask fetches the external address in the
 * background and fills it in when it returns.
 */
package net.ixmezo.apps.filemanager;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixmezo.apps.filemanager.dialog.WifiSetupDialog;
import net.ixmezo.apps.filemanager.service.WebService;
import net.ixmezo.apps.filemanager.util.NetUtils;

public class WebServerFragment extends Fragment {
    private TextView guideText, addressEdit, additionalGuideText, externalAddressEdit, wifiNameText, startText;
    private ImageView startIcon;
    private LinearLayout startButton;
    private WifiSetupDialog setupDialog;
    private WifiStatusReceiver wifiStatusReceiver;
    /**
     * Starts false and is changed only by WifiStatusReceiver on a Wi-Fi transition, so until the
     * first broadcast arrives a click opens the setup dialog even if NetUtils reports Wi-Fi on.
     */
    private boolean isWifiOn = false;


    /**
     * Targets WebService; it is assigned in onCreateView before any click can reach startWebServer
     * or stopWebServer, which both use it.
     */
    private Intent webServiceIntent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets this fragment take part in options-menu preparation, which is where
        // onPrepareOptionsMenu adjusts the setup item.
        setHasOptionsMenu(true);
        GATracker.hit( getActivity().getApplicationContext(),"Web Service");
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_server, container, false);
        guideText = (TextView)v.findViewById(R.id.guideText);
        addressEdit = (TextView)v.findViewById(R.id.addressEdit);
        additionalGuideText = (TextView)v.findViewById(R.id.additionalGuideText);
        externalAddressEdit = (TextView)v.findViewById(R.id.externalAddressEdit);
        // Selectable text is only set from Honeycomb on, where the call exists; earlier versions
        // show the addresses without selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addressEdit.setTextIsSelectable(true);
            externalAddressEdit.setTextIsSelectable(true);
        }
        wifiNameText = (TextView)v.findViewById(R.id.wifiNameText);

        startText = (TextView)v.findViewById(R.id.startText);
        startIcon = (ImageView)v.findViewById(R.id.startIcon);
        startButton = (LinearLayout)v.findViewById(R.id.startButton);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without Wi-Fi the click shows the setup dialog, recreating it if wifiOn has
                // dismissed and cleared it; with Wi-Fi it toggles the service by its actual
                // running state rather than by the button label.
                if ( !isWifiOn ){
                    if ( setupDialog == null ) {
                        setupDialog = new WifiSetupDialog(getActivity());
                    }
                    setupDialog.show();

                } else {
                    if (isWebServiceRunning()) {
                        stopWebServer();
                    } else {
                        startWebServer();
                    }
                }
            }
        });
        // Created before the Wi-Fi check so the off branch can show it at once; the on branch
        // dismisses and clears it again through wifiOn.
        setupDialog = new WifiSetupDialog(getActivity());

        if (NetUtils.isWifiOn(getActivity().getApplicationContext())){
            wifiOn();
        } else {
            wifiOff();
            setupDialog.show();
        }

        // Restores the stop button and addresses when the screen is rebuilt while the service is
        // still running.
        if ( isWebServiceRunning() ){
            setRunningStatus();
        }

        webServiceIntent = new Intent( getActivity().getApplicationContext(), WebService.class);

        // Both Wi-Fi enable/disable changes and connection changes trigger a recheck in
        // WifiStatusReceiver.
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiStatusReceiver = new WifiStatusReceiver();
        getActivity().registerReceiver(wifiStatusReceiver, wifiFilter);
        return v;
    }

    protected void setRunningStatus(){
        addressEdit.setText("http://"+ NetUtils.getIPAddress(true)+":"+ PreferenceManager.getWebServerConfig().getPort());
        addressEdit.setVisibility(View.VISIBLE);
        externalAddressEdit.setTextColor( getResources().getColor(R.color.lightGray) );
        externalAddressEdit.setText(  getString(R.string.checking) );
        startIcon.setImageDrawable( getResources().getDrawable(R.drawable.stop) );
        startText.setText( getResources().getString(R.string.stop));
        guideText.setText( getResources().getString(R.string.web_guide3));
        new ShowExternalIptask().execute();
    }

    /**
     * Asks ActivityManager for the running services, with Integer.MAX_VALUE as the count limit,
     * and matches WebService by class name; it stops at the first match and returns false when
     * none is found.
     */
    protected boolean isWebServiceRunning(){
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WebService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Hides the setup menu item while the server runs; stopWebServer and onPrepareOptionsMenu show
     * it again once the service is stopped.
     */
    protected void startWebServer(){
        getActivity().startService(webServiceIntent);
        ((MainActivity)getActivity()).hideOptionMenu(R.id.action_web_server_setup);
        setRunningStatus();
    }

    /**
     * Resets the address views and button to the stopped look, stops the service and restores the
     * setup menu item.
     */
    protected void stopWebServer(){
        addressEdit.setVisibility(View.INVISIBLE);
        externalAddressEdit.setVisibility(View.GONE);
        additionalGuideText.setVisibility(View.GONE);
        startIcon.setImageDrawable( getResources().getDrawable(R.drawable.start) );
        startText.setText( getResources().getString(R.string.start_web_server));
        getActivity().stopService( webServiceIntent );
        guideText.setText( getResources().getString(R.string.web_guide1));
        ((MainActivity)getActivity()).showOptionMenu(R.id.action_web_server_setup);
    }

    /**
     * Shows the connected network's SSID and the ready guide, and dismisses and clears the setup
     * dialog now that Wi-Fi is available.
     */
    protected void wifiOn(){
        WifiManager wifiMgr = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String name = wifiInfo.getSSID();
        wifiNameText.setText(name);
        wifiNameText.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable( R.drawable.wifi), null, null, null);
        guideText.setText( getResources().getString(R.string.web_guide1));
        if (setupDialog != null ){
            setupDialog.dismiss();
            setupDialog = null;
        }
    }

    /**
     * Puts the screen in the stopped, disconnected look; it changes only the views and does not
     * stop WebService.
     */
    protected void wifiOff(){
        wifiNameText.setText( getResources().getString(R.string.not_connected));
        addressEdit.setVisibility(View.INVISIBLE);
        externalAddressEdit.setVisibility(View.GONE);
        additionalGuideText.setVisibility(View.GONE);
        startIcon.setImageDrawable(getResources().getDrawable(R.drawable.start));
        startText.setText(getResources().getString(R.string.start_web_server));
        wifiNameText.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable( R.drawable.wifi_gray), null, null, null);
        guideText.setText( getResources().getString(R.string.web_guide2));
    }

    @Override
    public void onPrepareOptionsMenu ( Menu menu ){
        ((MainActivity)getActivity()).hideMainOptionMenu();
        // Offers the setup item only while the service is not running, matching what
        // startWebServer and stopWebServer do.
        if ( !isWebServiceRunning() ){
            ((MainActivity)getActivity()).showOptionMenu(R.id.action_web_server_setup);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy(){
        // Dismissing here keeps the dialog from outliving the fragment.
        if (setupDialog != null) {
            setupDialog.dismiss();
            setupDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        // Pairs with the registration in onCreateView, which runs again when the view is rebuilt.
        getActivity().unregisterReceiver(wifiStatusReceiver);
        super.onDestroyView();
    }

    /**
     * Fetches the external address off the main thread through NetUtils.getExternalIp and, on
     * success, formats it with the same port as the local address.
     */
    private class ShowExternalIptask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return NetUtils.getExternalIp();
        }
        @Override
        protected void onPostExecute(String externalIp){
            // On a null result the external views keep their current text and visibility, and a
            // screen already left is not updated.
            if ( externalIp != null && isAdded() ){
                externalIp = "http://"+externalIp+":"+ PreferenceManager.getWebServerConfig().getPort();
                externalAddressEdit.setTextColor( getResources().getColor(R.color.black) );
                externalAddressEdit.setText( externalIp );
                externalAddressEdit.setVisibility(View.VISIBLE);
                additionalGuideText.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(externalIp);
        }
    }

    /**
     * Acts only on changes relative to isWifiOn, so repeated broadcasts with the same state do
     * nothing. Coming online while the service runs leaves the running look in place instead of
     * calling wifiOn, which would reset the guide text; going offline always applies wifiOff.
     */
    public class WifiStatusReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if(strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || strAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                boolean curWifiOn = NetUtils.isWifiOn(context);
                if ( curWifiOn && !isWifiOn){
                    isWifiOn = true;
                    if ( !isWebServiceRunning() ){
                        wifiOn();
                    }
                } else if ( !curWifiOn && isWifiOn){
                    isWifiOn = false;
                    wifiOff();
                }
            }
        }
    }
}

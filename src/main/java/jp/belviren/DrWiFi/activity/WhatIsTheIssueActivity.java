/*
 * Lists five trouble topics and routes a tap to the matching screen. populateIssues builds
 * IssueItem entries, each with its own icon, a title, one shared arrow bitmap and a target class
 * name, then hands them to IssueListAdapter and wires the click handler. On a tap, two class names
 * are mapped to device pages opened through openPageAfterLogin, and any other is loaded by
 * reflection and started with deviceInfo and a fade. The inherited active flag blocks repeat taps.
 */
package jp.belviren.DrWiFi.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import issues.IssueItem;
import issues.IssueListAdapter;
import insetscompat.InsetsApplier;

import java.util.ArrayList;
import java.util.List;

import jp.belviren.DrWiFi.R;

public class WhatIsTheIssueActivity extends BaseAutoLoginActivity {

    private ListView listView = null;

    private void populateIssues()
    {
        List<IssueItem> issueItems = new ArrayList<IssueItem>();

        // Decoded once and set on all five items.
        Bitmap arrow = BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_nextarrow);

        IssueItem wifiSlowItem = new IssueItem();
        wifiSlowItem.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_broad));
        wifiSlowItem.setTitle(getString(R.string.show_troubleshooting_wifi_slow));
        wifiSlowItem.setArrow(arrow);
        // Target names are stored as strings; the click handler compares them and resolves the
        // rest with Class.forName.
        wifiSlowItem.setTargetClassName("jp.belviren.DrWiFi.activity.WiFiIsSlowActivity");
        issueItems.add(wifiSlowItem);

        IssueItem hikariTvItem = new IssueItem();
        hikariTvItem.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_hikaritv));
        hikariTvItem.setTitle(getString(R.string.show_troubleshooting_hikari_tv));
        hikariTvItem.setArrow(arrow);
        hikariTvItem.setTargetClassName("jp.belviren.DrWiFi.activity.UseHikariTvActivity");
        issueItems.add(hikariTvItem);

        IssueItem joinOtherItem = new IssueItem();
        joinOtherItem.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_joinother));
        joinOtherItem.setTitle(getString(R.string.show_troubleshooting_join_other));
        joinOtherItem.setArrow(arrow);
        joinOtherItem.setTargetClassName("jp.belviren.DrWiFi.activity.ProvideWiFiActivity");
        issueItems.add(joinOtherItem);

        IssueItem deviceListItem = new IssueItem();
        deviceListItem.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_devicelist));
        deviceListItem.setTitle(getString(R.string.confirm_device_list));
        deviceListItem.setArrow(arrow);
        deviceListItem.setTargetClassName("jp.belviren.DrWiFi.activity.ConfirmConnectedDeviceActivity");
        issueItems.add(deviceListItem);

        IssueItem statusItem = new IssueItem();
        statusItem.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_status));
        statusItem.setTitle(getString(R.string.confirm_airstation_status));
        statusItem.setArrow(arrow);
        statusItem.setTargetClassName("jp.belviren.DrWiFi.activity.ConfirmAirStationStatusActivity");
        issueItems.add(statusItem);

        IssueListAdapter adapter = new IssueListAdapter(this, 0, issueItems);

        listView = (ListView)findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        // Must follow the listView assignment above, since setUpItemClick uses that field.
        setUpItemClick();
    }

    private void setUpItemClick()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 多重押し防止
                if (active)
                {
                    // Nothing in this class sets active back after a tap.
                    active = false;

                    // This local listView is the clicked parent and shadows the field; the item
                    // comes from its adapter.
                    ListView listView = (ListView) parent;
                    IssueItem myItem = (IssueItem) listView.getItemAtPosition(position);
                    String cn = myItem.getTargetClassName();

                    // The second and fifth items never open their named classes; they map to page
                    // keys for openPageAfterLogin instead.
                    if (cn.equals("jp.belviren.DrWiFi.activity.UseHikariTvActivity"))
                    {
                        openPageAfterLogin("WAN_SETTINGS_HIKARITV_PAGE", R.string.hikari_tv);
                    }
                    else if (cn.equals("jp.belviren.DrWiFi.activity.ConfirmAirStationStatusActivity"))
                    {
                        openPageAfterLogin("DEVICE_STATUS_PAGE", R.string.device_status);
                    }
                    else
                    {
                        Class targetClass = null;

                        try
                        {
                            // Reached by the first, third and fourth items: WiFiIsSlowActivity,
                            // ProvideWiFiActivity and ConfirmConnectedDeviceActivity.
                            targetClass = Class.forName(cn);
                        }
                        catch (ClassNotFoundException e1)
                        {
                            // On a missing class, the return leaves active false.
                            e1.printStackTrace();
                            return;
                        }

                        // This screen's device extra is passed on to the target.
                        startActivityWithDataAndFade(targetClass, deviceInfo, BaseActivity.Fade.GO_BACK);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // アクションバーの設定
        setupToolbar(R.layout.a_what_is_the_issue, R.string.trouble, BaseActivity.ActionBarMode.BACK_ICON);

        // APIレベル35以上はedge to edge対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            // On API 35 and above, inset padding goes on the list view.
            InsetsApplier.applyPadding(findViewById(R.id.list_view), InsetsApplier.Defaults.getDefaultInsetTypes());
        }

        // The list is built after setupToolbar, which receives the layout holding list_view.
        populateIssues();
    }
}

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

/**
 * Troubleshooting menu. Each row's target class name decides what a tap opens.
 */
public class WhatIsTheIssueActivity extends BaseAutoLoginActivity {

    private ListView listView = null;

    private void populateIssues()
    {
        List<IssueItem> rootSlots = new ArrayList<IssueItem>();

        // One arrow bitmap is shared by all rows. Each icon is decoded per row.
        Bitmap arrow = BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_nextarrow);

        // Rows appear in the order they are added.
        IssueItem slot2 = new IssueItem();
        slot2.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_broad));
        slot2.setTitle(getString(R.string.show_troubleshooting_wifi_slow));
        slot2.setArrow(arrow);
        // These class names are matched as strings in setUpItemClick, so renaming a class means
        // changing both places.
        slot2.setTargetClassName("jp.belviren.DrWiFi.activity.WiFiIsSlowActivity");
        rootSlots.add(slot2);

        IssueItem slot3 = new IssueItem();
        slot3.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_hikaritv));
        slot3.setTitle(getString(R.string.show_troubleshooting_hikari_tv));
        slot3.setArrow(arrow);
        slot3.setTargetClassName("jp.belviren.DrWiFi.activity.UseHikariTvActivity");
        rootSlots.add(slot3);

        IssueItem slot4 = new IssueItem();
        slot4.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_joinother));
        slot4.setTitle(getString(R.string.show_troubleshooting_join_other));
        slot4.setArrow(arrow);
        slot4.setTargetClassName("jp.belviren.DrWiFi.activity.ProvideWiFiActivity");
        rootSlots.add(slot4);

        IssueItem slot5 = new IssueItem();
        slot5.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_devicelist));
        slot5.setTitle(getString(R.string.confirm_device_list));
        slot5.setArrow(arrow);
        slot5.setTargetClassName("jp.belviren.DrWiFi.activity.ConfirmConnectedDeviceActivity");
        rootSlots.add(slot5);

        IssueItem slot6 = new IssueItem();
        slot6.setIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gfx_troubleicon_status));
        slot6.setTitle(getString(R.string.confirm_airstation_status));
        slot6.setArrow(arrow);
        slot6.setTargetClassName("jp.belviren.DrWiFi.activity.ConfirmAirStationStatusActivity");
        rootSlots.add(slot6);

        IssueListAdapter adapter = new IssueListAdapter(this, 0, rootSlots);

        listView = (ListView)findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        // The click listener needs listView, which is assigned above.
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
                    // active is cleared before navigating so a second tap is ignored.
                    active = false;

                    ListView listView = (ListView) parent;
                    IssueItem myItem = (IssueItem) listView.getItemAtPosition(position);
                    String cn = myItem.getTargetClassName();

                    // These two names are only keys. Their entries open router pages after login
                    // and are never loaded as classes.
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
                            // The other entries are loaded by exact name, so the class must exist
                            // under that name.
                            targetClass = Class.forName(cn);
                        }
                        catch (ClassNotFoundException e1)
                        {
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
            // On API 35 and above, default inset padding is applied to the list.
            InsetsApplier.applyPadding(findViewById(R.id.list_view), InsetsApplier.Defaults.getDefaultInsetTypes());
        }

        populateIssues();
    }
}

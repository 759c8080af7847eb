/*
 * A list row that shows one device: the constructor inflates the row layout into this view and
 * wires the click and long-click listeners to the inner row, and the device to show is supplied
 * through setTag. Each invalidate call reads that tag back and refreshes name, address, icons,
 * colours and background from it, recording whether the device lacks either of the two support
 * flags. setTag also tags the inner row, so the listeners, which receive that row, can read the
 * same device; until a tag is set, invalidate has nothing to draw.
 */
package app.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.belviren.stationradar.R;
import jp.belviren.stationradar.device.DeviceInfo;

public class DeviceView extends LinearLayout {
	private RelativeLayout rowLayout = null;
	private boolean unsupportedDeviceFlag = false;
	private static final int grayColor = Color.rgb(170, 170, 170);

	public DeviceView(Context context, OnClickListener listener,
			OnLongClickListener longClickListener) {
		super(context);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view lets every later findViewById on this view find the inflated
		// children.
		inflater.inflate(R.layout.row_device, this, true);

		rowLayout = (RelativeLayout) findViewById(R.id.view_devicerow);
		rowLayout.setOnLongClickListener(longClickListener);
		rowLayout.setOnClickListener(listener);

		final TextView textView = (TextView) findViewById(R.id.text_device_name);
		// A TextView scrolls a marquee only while selected; this keeps the name selected so a long
		// name can scroll if the layout enables it.
		textView.setSelected(true);
	}
	
	private static void setViewAlpha(View v, float value)
	{
		v.setAlpha(value);
	}

	public void playAnimation() {
		// The animation is loaded afresh on each call and runs on the whole row.
		Animation animation = AnimationUtils.loadAnimation(DeviceView.this.getContext(), R.anim.dev_selected_animation);

		if (animation != null)
			startAnimation(animation);
	}

	public boolean getIsUnSupportedDeviceFlag() {
		return unsupportedDeviceFlag;
	}

	@Override
	public void invalidate() {
		// With no tag, nothing is refreshed and the view is only invalidated.
		final DeviceInfo device = (DeviceInfo) getTag();

		if (device != null) {
			// Set again below for a device that is still unsupported.
			unsupportedDeviceFlag = false;
			final TextView nameView = (TextView) findViewById(R.id.text_device_name);
			final TextView addressView = (TextView) findViewById(R.id.text_device_address);

			final ImageView operationModeImageView = (ImageView) findViewById(R.id.image_operation_mode);
			final ImageView deviceImageView = (ImageView) findViewById(R.id.image_device);

			String name = device.getLabel();
			if (name == null || name.length() == 0) {
				name = device.getProductName();
			}
			if (name == null) {
				name = "";
			}
			//対応していない機種はデバイス名に*をつける
			if( false == device.getIsSupportSmartphoneWebUI() || false == device.getIsSupportHelper() ){
				// For a label "Office" on a device that lacks helper support, the name shown is
				// "Office *".
				name = name + " *";
			}
			// Text is set only when it differs, which avoids a needless text update on every
			// invalidate.
			if (nameView.getText().toString().equals(name) == false) {
				nameView.setText(name);
			}

			// The second line also prefers the label, falling back to the IP address only when the
			// label is null or empty.
			String address = device.getLabel();
			if (address == null || address.length() == 0) {
				address = device.getIpAddress();
			}
			if (address == null) {
				address = "";
			}
			if (addressView.getText().toString().equals(address) == false) {
				addressView.setText(address);
			}

			// 動作モードが取得できないときはデフォルトのイメージを表示する
			int resId = device.getOperationModeImageResource();
			// A zero resource id leaves whatever image is already set, the layout's default on
			// first use.
			if (resId != 0)
					operationModeImageView.setImageResource(resId);

			resId = device.getDeviceImageResource();
			if (resId != 0)
					deviceImageView.setImageResource(resId);

			// Only a found device changes the background; for a device not found, the background
			// keeps whatever an earlier call set, and the name turns gray.
			if (device.isFound()) {
				// 対応している機種/アプリの場合
				if (device.getIsSupportSmartphoneWebUI() && device.getIsSupportHelper()) {
					rowLayout.setBackgroundResource(R.drawable.list_devices_list_item_bg);
					nameView.setTextColor(Color.BLACK);
					setViewAlpha(operationModeImageView, 1.0f);
					setViewAlpha(deviceImageView, 1.0f);
				} else {
					// 対応していない機種/アプリの場合
					rowLayout.setBackgroundResource(R.drawable.list_devices_list_item_bg_grey);
					nameView.setTextColor(Color.BLACK);
					setViewAlpha(operationModeImageView, 0.3f);
					setViewAlpha(deviceImageView, 0.3f);

					unsupportedDeviceFlag = true;
				}
			} else {
				// 対応している機種/アプリの場合
				if (device.getIsSupportSmartphoneWebUI() && device.getIsSupportHelper()) {
					nameView.setTextColor(grayColor);
					setViewAlpha(operationModeImageView, 0.3f);
					setViewAlpha(deviceImageView, 0.3f);
				} else {
					// 対応していない機種/アプリの場合
					nameView.setTextColor(grayColor);
					setViewAlpha(operationModeImageView, 0.3f);
					setViewAlpha(deviceImageView, 0.3f);

					unsupportedDeviceFlag = true;
				}
			}
		}

		super.invalidate();
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);

		// Also tag the row layout.
		rowLayout.setTag(tag);
	}
}

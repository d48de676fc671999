/*
 * Shows a goods item's contact details and lets the user call the phone number or copy the email
 * and QQ number to the clipboard. setGoods replaces the preset contact fields and formats them
 * into the four rows using string resources. Calling needs the CALL_PHONE permission. Without it,
 * the dialog requests the permission with request code 0X11 and does nothing more until
 * onRequestPermissionsResult reports a grant; it then dials the stored phone.
 */
package com.valsario.coin.UI.Activities.Goods;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.ToastUtil;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;
import com.valsario.coin.UI.Views.TextView.TextViewLeftRod;

public class GuestServiceDialog extends BaseDialog{
	
	private TextView cancelView;
	
	private TextViewLeftRod nameView;
	
	private TextViewLeftRod phoneView;
	
	private TextViewLeftRod mailView;
	
	private TextViewLeftRod qqView;
	
	private GoodsInfo goodsInfo;
	
	/**
	 * Preset contact values used until setGoods replaces them.
	 */
	private String phone = "075500000000";
	
	private String email = "service@shop.example";
	
	private String qq = "123456789";
	
	public GuestServiceDialog(Context context) {
		super(context, R.layout.yf_popup_window_goods_details_guest_service);
	}
	
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, so it throws
	 * SecurityException without CALL_PHONE. That exception is printed and the tap has no further
	 * effect.
	 */
	private void dial(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + number));
		try{
			context.startActivity(intent);
		}catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The context must be an Activity, because the permission request goes through it. Returning
	 * false right after the request means the tap that triggers it never dials.
	 */
	private boolean checkCallPermission(){
		boolean permissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		if(!permissionGranted){
			ActivityCompat.requestPermissions((Activity) context, new String[]{
					Manifest.permission.CALL_PHONE
			}, 0X11);
			return false;
		}
		return true;
	}

	@Override
	public void initViews() {
		cancelView = (TextView)findView(R.id.tv_cancle);
		nameView = (TextViewLeftRod)findView(R.id.tv_goods_contant_name);
		phoneView = (TextViewLeftRod)findView(R.id.tv_goods_contant_tel);
		mailView = (TextViewLeftRod)findView(R.id.tv_goods_contant_mail);
		qqView = (TextViewLeftRod)findView(R.id.tv_goods_contant_qq);
	}
	
	/**
	 * Nothing in this class calls this; the Activity that receives the permission result has to
	 * pass it on. Only request 0X11 with its first permission granted leads to a call.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 0X11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			dial(phone);
	}
	
	/**
	 * Call after initViews. Null goods keeps the previous contact values.
	 */
	public void setGoods(GoodsInfo goodsInfo) {
		if(goodsInfo == null)
			return;
		// Each contact field is copied as is, so a null from goodsInfo replaces the preset value
		// and is what later call and copy actions use.
		this.goodsInfo = goodsInfo;
		phone = this.goodsInfo.contact_phone;
		email = this.goodsInfo.contact_email;
		qq = this.goodsInfo.contact_qq;
		
		nameView.setText(String.format(context.getString(R.string.yf_goods_contant_name), this.goodsInfo.contact_name));
		phoneView.setText(String.format(context.getString(R.string.yf_goods_contant_phone), ToastUtil.formatPhone(phone)));
		mailView.setText(String.format(context.getString(R.string.yf_goods_contant_mail), email));
		qqView.setText(String.format(context.getString(R.string.yf_goods_contant_qq), qq));
	}

	@Override
	public void bindListeners() {
		ContactClickListener listener = new ContactClickListener();
		cancelView.setOnClickListener(listener);
		findView(R.id.tv_call_phone).setOnClickListener(listener);
		findView(R.id.tv_mail_copy).setOnClickListener(listener);
		findView(R.id.tv_qq_copy).setOnClickListener(listener);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void showDialog() {
		super.showDialog();
	}
	
	public class ContactClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_cancle:
					dismiss();
					break;
				case R.id.tv_call_phone:
					if(checkCallPermission())
						dial(phone);
					break;
				case R.id.tv_mail_copy:
					// Each copy replaces the clipboard's primary clip with an unlabelled
					// plain-text clip holding only the stored value.
					ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
					ClipData myClip = ClipData.newPlainText(null, email);
					myClipboard.setPrimaryClip(myClip);
					ToastUtil.showToast(context, "已复制email");
					break;
				case R.id.tv_qq_copy:
					ClipboardManager qqClipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
					ClipData qqClip = ClipData.newPlainText(null, qq);
					qqClipboard.setPrimaryClip(qqClip);
					ToastUtil.showToast(context, "已复制QQ号码");
					break;
			}
		}
		
	}
}

/*
 * Shows the stored shopping cart as a list, lets the user raise or lower each item's quantity or
 * empty the cart, and leads on to ordering. initData copies the cart held by MainKeeper into
 * mShopCarList. The inner adapter shares that list by reference, so edits made through the adapter
 * change the activity's list directly. Each quantity change is written back through changeShopCar,
 * and the displayed total is then reread from ComTools. The buy button either returns the total
 * with result code 501, when the activity was launched with is_buy_fail_flag, or opens
 * PostOrderActivity. On finish, a change to any quantity is announced over EventBus.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.model.enumdata.ORDER_TYPE;
import com.quavemex.paopaoxiong.model.eventbus.UpdateMainFragmentEvent;
import com.quavemex.paopaoxiong.util.ArithUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;
import com.quavemex.paopaoxiong.util.image.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ShopCarActivity extends BaseFragmentActivity { 
	private TextView tvEmpty;
	private Button btn_buy;
	private ListView lv_shop_car;
	private TextView tv_total_price;
	private TextView tv_title_name;
	private LinearLayout ll_shop_car;
	private LinearLayout ll_titlebar_right_text;
	private TextView tv_titlebar_right_text;
	private ShopCarListAdapter mShopCarListAdapter;
	/**
	 * Backing list for the adapter; the same instance is passed to ShopCarListAdapter, so it must
	 * be cleared and refilled in place, never reassigned.
	 */
	private List<MyProduct> mShopCarList = new ArrayList<MyProduct>();
	/**
	 * Set from the is_buy_fail_flag extra; it makes the buy button and the back action return a
	 * result instead of opening a new order.
	 */
	private boolean mIsBuyFailFlag = false;
	/**
	 * Becomes true on any clear, add or remove, and decides in finish whether an
	 * UpdateMainFragmentEvent is posted.
	 */
	private boolean mIsChangeProNum = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_shop_car);
    	
    	Intent intent = getIntent();
    	if(null != intent){
    		mIsBuyFailFlag = intent.getBooleanExtra("is_buy_fail_flag", false);
    	}
    	
    	initView();
		initEvent();
		initData();
    }
	
	@Override
	protected void onResume() {
		// Reread each time the screen returns, so the total follows cart changes made elsewhere;
		// formatRoundMoney takes the total as text, e.g. 12.5 is passed as "12.5".
		tv_total_price.setText(""+ArithUtil.formatRoundMoney(""+ComTools.getTotalPriceBySharePref()));
		super.onResume();
	}
    
    private void initView(){   
    	tvEmpty = (TextView) findViewById(R.id.tv_empty_shopcar);
    	tv_title_name = (TextView)findViewById(R.id.tv_title_name);
    	ll_titlebar_right_text = (LinearLayout)findViewById(R.id.ll_titlebar_right_text);
    	tv_titlebar_right_text = (TextView)findViewById(R.id.tv_titlebar_right_text);
    	tv_titlebar_right_text.setText("清空");
    	
    	tv_total_price = (TextView)findViewById(R.id.tv_total_price); 
    	lv_shop_car = (ListView)findViewById(R.id.lv_shop_car);
    	btn_buy = (Button)findViewById(R.id.btn_buy);
    	ll_shop_car = (LinearLayout)findViewById(R.id.ll_shop_car);
    	mShopCarListAdapter = new ShopCarListAdapter(this, mShopCarList); 
		lv_shop_car.setAdapter(mShopCarListAdapter);
		// The ListView shows this view whenever getCount returns 0, such as after the cart is
		// cleared.
		lv_shop_car.setEmptyView(tvEmpty);
    }
    
    private void initEvent(){
    	btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double totalPrice = ComTools.getTotalPriceBySharePref();
				// The total is rounded before the zero test, so a total that formats to 0 counts
				// as nothing selected and no order proceeds.
				if(ArithUtil.formatRoundMoney(""+totalPrice)==0) {
					ToastUtil.showToast(GlobalApp.Ct(), R.string.not_select_product);
				}  else {
					if(mIsBuyFailFlag) {
						Intent intent = new Intent();
						intent.putExtra("total_price", totalPrice);
						// The caller receives the unrounded total under total_price with result
						// code 501.
						setResult(501, intent);
						finish();
					} else {
						Intent intent = new Intent(getApplicationContext(), PostOrderActivity.class);
						intent.putExtra("total_price", totalPrice);
						intent.putExtra("order_type", ORDER_TYPE.BUY.name());
						startActivity(intent);  
						finish();
					}
				}
			}
		});
    	ll_titlebar_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing empties the shown list, the stored cart and the main screen's state
				// together; the flag makes finish post its update event as well.
				mIsChangeProNum = true;
				mShopCarList.clear();
				MainKeeper.getInstance().clearShopCar();
				EventBus.getDefault().post(new UpdateMainFragmentEvent(-2));
				tv_total_price.setText("0.0");
				mShopCarListAdapter.notifyDataSetChanged();
			}
		});
    }
    
    @Override
    public void onTitleBarBack(View view) {
    	// Puts the current total into the result with code 501 before the base handler runs, so it
    	// is already set when the activity closes by the title-bar back control.
    	if(mIsBuyFailFlag) {
			Intent intent = new Intent();
			intent.putExtra("total_price", ComTools.getTotalPriceBySharePref());
			setResult(501, intent);
		}
    	super.onTitleBarBack(view);
    	
    }
    
    private void initData(){
    	tv_title_name.setText("购物车");
    	ll_shop_car.setVisibility(View.GONE);
    	mShopCarList.clear();
    	// Copies the stored items into the shared list instead of replacing it, so the adapter
    	// sees them on the following notifyDataSetChanged.
    	mShopCarList.addAll(MainKeeper.getInstance().getShopCar());
    	mShopCarListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Adapter that is also the click listener for every row's add and remove buttons; it edits
     * mList, which is the activity's mShopCarList.
     */
    private class ShopCarListAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private List<MyProduct> mList;
        
        public ShopCarListAdapter(Context context, List<MyProduct> list) {
            this.mContext = context;
            this.mList = list;
        }
        
        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	final MyProduct myProduct = mList.get(position);
        	ViewHolder holder;
            // New rows get a holder, which is tagged on both buttons so onClick can find its row;
            // listeners are attached only here, once per inflated view.
            if (convertView == null) {
            	holder = new ViewHolder();             
            	convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_shop_car_item, null);
                holder.iv_pro_image = (ImageView)convertView.findViewById(R.id.iv_pro_image);
                holder.tv_pro_name = (TextView)convertView.findViewById(R.id.tv_pro_name);
                holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
                holder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
                holder.iv_add_btn = (ImageView)convertView.findViewById(R.id.iv_add_btn);
                holder.iv_remove_btn = (ImageView)convertView.findViewById(R.id.iv_remove_btn);
                holder.tv_sub_num = (TextView) convertView.findViewById(R.id.tv_sub_num);
                holder.ll_sub_cal_money = (LinearLayout) convertView.findViewById(R.id.ll_sub_cal_money);
                holder.tv_sub_cal_money = (TextView) convertView.findViewById(R.id.tv_sub_cal_money);
                holder.iv_tj_alert_img = (ImageView) convertView.findViewById(R.id.iv_tj_alert_img);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.iv_add_btn.setTag(holder);
                holder.iv_remove_btn.setTag(holder);
                holder.iv_add_btn.setOnClickListener(this);
                holder.iv_remove_btn.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder)convertView.getTag();
            }
            
            // Refreshed on every bind because recycled views move between positions; onClick
            // relies on these values to address the right item.
            holder.position = position;
            // Key built from barcode plus is_spe, e.g. barcode 6901 with is_spe 1 gives "69011",
            // so the special-price and regular entries of one barcode stay apart.
            holder.uid = new StringBuilder(myProduct.pro_barcode).append(myProduct.is_spe).toString();
            holder.maxNum = myProduct.max_num;
            // A zero count hides the count, the remove button and the subtotal; otherwise the
            // subtotal is price times count, e.g. 2.5 × 3 is passed as "7.5".
            if(myProduct.num == 0) { 
            	holder.tv_num.setVisibility(View.GONE);
            	holder.iv_remove_btn.setVisibility(View.GONE);
            	holder.ll_sub_cal_money.setVisibility(View.GONE);
            } else {
            	holder.tv_num.setVisibility(View.VISIBLE);
            	holder.iv_remove_btn.setVisibility(View.VISIBLE);
            	holder.ll_sub_cal_money.setVisibility(View.VISIBLE);
            	holder.tv_num.setText(""+myProduct.num);
            	//小计
            	holder.tv_sub_num.setText(""+myProduct.num);
            	holder.tv_sub_cal_money.setText(""+ArithUtil.formatRoundMoney(""+myProduct.pro_price.doubleValue()*myProduct.num));
            }
            
            
            // Only an is_spe of 1 shows the special-price label and alert image; any other value
            // hides both, which a recycled row needs.
            if(myProduct.is_spe ==1 ) {
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state.setText("（特价）");
				holder.iv_tj_alert_img.setVisibility(View.VISIBLE);
			}else {
				holder.tv_state.setVisibility(View.GONE);
				holder.iv_tj_alert_img.setVisibility(View.GONE);
			} 
            
            // The image address is a fixed prefix joined with pro_img, with R.drawable.ic_launcher
            // passed as the default image.
            ImageLoaderUtil.loadImage(holder.iv_pro_image, "http://img.shop.example"+myProduct.pro_img, R.drawable.ic_launcher);
            holder.tv_pro_name.setText(myProduct.pro_name);
            holder.tv_price.setText(""+myProduct.pro_price);
            return convertView;
        }

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder)v.getTag();
			switch (v.getId()) {
			case R.id.iv_remove_btn:
				mIsChangeProNum = true;
				// The count is lowered first; at zero, changeShopCar drops the stored entry before
				// the row leaves mList, since changeShopCar still reads mList at holder.position.
				mList.get(holder.position).num = mList.get(holder.position).num-1;
				if(mList.get(holder.position).num == 0){
					changeShopCar(holder);
					mList.remove(holder.position);
				}else{
					holder.tv_sub_cal_money.setText(""+ArithUtil.formatRoundMoney(""+mList.get(holder.position).pro_price.doubleValue()*mList.get(holder.position).num));
					changeShopCar(holder);
				}
				// The total is reread only after changeShopCar has stored the new count.
				tv_total_price.setText(""+ArithUtil.formatRoundMoney(""+ComTools.getTotalPriceBySharePref()));
				mShopCarListAdapter.notifyDataSetChanged();
				break;
			case R.id.iv_add_btn:
				// The limit comes from the holder's maxNum: with maxNum 5, a count of 5 is refused
				// with a toast and a count of 4 rises to 5.
				if (mList.get(holder.position).num >= holder.maxNum) {
					ToastUtil.showToast(GlobalApp.Ct(), R.string.max_purchase_num);
					break;
				}
				mIsChangeProNum = true;
				holder.iv_remove_btn.setVisibility(View.VISIBLE);
				mList.get(holder.position).num = mList.get(holder.position).num+1;
				holder.tv_num.setVisibility(View.VISIBLE);
				holder.ll_sub_cal_money.setVisibility(View.VISIBLE);
				holder.tv_sub_cal_money.setText(""+ArithUtil.formatRoundMoney(""+mList.get(holder.position).pro_price.doubleValue()*mList.get(holder.position).num));
				changeShopCar(holder);
				tv_total_price.setText(""+ArithUtil.formatRoundMoney(""+ComTools.getTotalPriceBySharePref()));
				mShopCarListAdapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
		}
		// Replaces the stored entry for this item; drops it when its count is zero
		private void changeShopCar(ViewHolder holder){ 
			// Removes every stored entry whose barcode-plus-is_spe key matches the row, then
			// appends the row's product again if its count is non-zero, so an edited item moves to
			// the end of the stored list.
			List<MyProduct> list = MainKeeper.getInstance().getShopCar();
			for (ListIterator<MyProduct> it = list.listIterator(); it.hasNext();) {
				MyProduct myProduct = it.next();
				if(holder.uid.equals(new StringBuilder(myProduct.pro_barcode).append(myProduct.is_spe).toString())) 
					it.remove();
		    }
			if(mList.get(holder.position).num!=0) {
				list.add(mList.get(holder.position));
			}
			// The whole edited list is handed back to MainKeeper to store.
			MainKeeper.getInstance().keepShopCar(list); 
		}
    }
        

    /**
     * Caches a row's views together with the position, key and limit of the item it currently
     * shows, so the shared click handler can act on that item.
     */
    private static class ViewHolder{
    	private ImageView iv_pro_image;
    	private TextView tv_pro_name;
    	private TextView tv_price;
		private TextView tv_num;
    	private ImageView iv_add_btn;
    	private ImageView iv_remove_btn;
    	private int position;
    	private String uid;
    	private int maxNum;
    	private TextView tv_sub_cal_money;
    	private TextView tv_sub_num;   
    	private LinearLayout ll_sub_cal_money;
		private ImageView iv_tj_alert_img;
		private TextView tv_state;
    }

    @Override
    public void finish() {
    	// Runs on every exit, including after the buy button; an event is posted only if some
    	// quantity changed, with -3 when launched with is_buy_fail_flag and -1 otherwise.
    	if(mIsChangeProNum){ 
    		if(mIsBuyFailFlag) {
    			EventBus.getDefault().post(new UpdateMainFragmentEvent(-3));
    		} else { 
    			EventBus.getDefault().post(new UpdateMainFragmentEvent(-1));
    		}
    	}
		super.finish();
    }
}

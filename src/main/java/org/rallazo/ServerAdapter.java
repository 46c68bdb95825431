/*
 * Binds a list of Channel objects to server list rows. getView inflates server_list_item only for
 * new rows, sizes the row relative to the screen and caches its child views in a ViewHolder tag.
 * On every call it then sets the flag image from assets by country name, the VIP badge, the
 * selection icon, the city text and a ping label colored by ServerListBiz.
 */
package org.rallazo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vpn.secure.fast.R;

import java.util.ArrayList;

import org.norvevia.ServerListBiz;
import org.dordabex.Channel;
import org.util.SDKDrawableUtil;

public class ServerAdapter extends BaseAdapter
{
	private ArrayList<Channel> channelList;
	private Context mContext;
	
	public ServerAdapter(Context mContext,ArrayList<Channel> channelList)
	{
		this.channelList = channelList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() 
	{
		// Unlike getItem, this does not check for a null list.
		return channelList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		Object result = null;
		
		if(channelList!=null)
		{
			result = channelList.get(position);
		}
		
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// getItem returns null only when the list itself is null.
		Channel channel = (Channel) getItem(position);
		ViewHolder viewHolder = null;
		
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.server_list_item, null);
			
			WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			
			// 按 375x667 基准屏幕比例设置条目尺寸
			RelativeLayout relativeLayout = convertView.findViewById(R.id.server_item_layout);
            // For example, a 1080x1920 screen gives 1080*330/375 = 950 wide and 1920*50/667 = 143
            // high, using integer division.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth*330/375, screenHeight*50/667);
            
            // Applied only when the row is inflated, so recycled rows keep the size computed then.
            relativeLayout.setLayoutParams(params);
            
			viewHolder.imgCountry = convertView.findViewById(R.id.chann_id_img);
			viewHolder.country_info = convertView.findViewById(R.id.chann_contry_text);
			viewHolder.imgSelectState = convertView.findViewById(R.id.server_state);
			viewHolder.imgVip = convertView.findViewById(R.id.img_vip);
			viewHolder.pingText = convertView.findViewById(R.id.ping_text);
			convertView.setTag(viewHolder);
			// The tag is set only at creation, so a recycled row's flag view keeps the channel it
			// was first built for.
			viewHolder.imgCountry.setTag(channel);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The flag file is looked up by country name under the assets path.
		Drawable countryFlagDrawable = SDKDrawableUtil.getInstance().getDrawable(mContext, "assets/config/img/ndraw/"+channel.getCountryName()+".png");
		viewHolder.imgCountry.setImageDrawable(countryFlagDrawable);
		
		// Only isVip == 1 shows the badge; GONE otherwise removes the badge's space as well.
		if(channel.getIsVip() == 1)
		{
			viewHolder.imgVip.setVisibility(View.VISIBLE);
			Drawable vipDrawable = SDKDrawableUtil.getInstance().getDrawable(mContext, "assets/config/img/sdraw/super_vip_img.png");
			viewHolder.imgVip.setImageDrawable(vipDrawable);
		} else {
			viewHolder.imgVip.setVisibility(View.GONE);
		}
		
		if(channel.isSelect())
		{
			viewHolder.imgSelectState.setImageResource(R.drawable.server_clicked);
		} else {
			viewHolder.imgSelectState.setImageResource(R.drawable.server_not_clicked);
		}
		
		viewHolder.country_info.setTextColor(Color.BLACK);
		String cityRodeInfo = channel.getCityRodeInfo();
		viewHolder.country_info.setText(cityRodeInfo);
		viewHolder.country_info.setTextSize(16.0F);
		
		try
		{					
			// The shown delay is the parsed delay time scaled by rate and truncated; for example,
			// "120" with a rate of 1.5 gives 180.
			int delay = (int) ((Integer.parseInt(channel.getDelayTime()))*channel.getRate());
			viewHolder.pingText.setTextColor(ServerListBiz.getInstance().getColorByPing(delay));
			
			// A delay of 1000 ms or more shows "--" but keeps the color from getColorByPing.
			if(delay>=1000)
			{
				viewHolder.pingText.setText("--");
			} else {
				viewHolder.pingText.setText(delay+"ms");
			}
																			
		} catch(Exception e) {
			// A non-numeric delay string lands here and shows "--", and the text color keeps
			// whatever the recycled row had before.
			e.printStackTrace();
			viewHolder.pingText.setText("--");
		}
		
		return convertView;
	}
	
/**
 * Holds a row's child views so that findViewById runs only when the row is inflated.
 */
class ViewHolder {
		
		public ImageView imgCountry;
		public TextView country_info;
		public ImageView imgSelectState;
		public ImageView imgVip;
		public TextView pingText;
	}
}

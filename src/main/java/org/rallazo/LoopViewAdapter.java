/*
 * Pages a fixed list of ImageViews in a ViewPager, where each page is the list's view itself,
 * added to and removed from the container by position.
 */
package org.rallazo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 循环适配器
 */
public class LoopViewAdapter extends PagerAdapter 
{

	private ArrayList<ImageView> imageViewList;
	
	/**
	 * 初始化数据
	 * @param imageViewList
	 */
	public LoopViewAdapter(ArrayList<ImageView> imageViewList)
	{
		this.imageViewList = imageViewList;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		// Index 0 places the page first among the container's children, and the same view is
		// returned as the key checked by isViewFromObject.
		container.addView(imageViewList.get(position), 0);
		return imageViewList.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		// Removes the same view instance that instantiateItem added.
		container.removeView(imageViewList.get(position));
	}

	@Override
	public int getCount() 
	{
		return imageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		// A page matches its key because instantiateItem returns the view itself.
		return view == object;
	}
}

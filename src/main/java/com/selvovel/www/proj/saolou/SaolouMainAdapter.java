/*
 * Backs the module's menu list. setData adds six SaolouBean entries with fixed icon, label and
 * type, and setNewMessageCount rebuilds the same six with a count on the new-message entry.
 * getView draws the icon, label and a count badge. Each row tap hands its bean to the hosting
 * Context through ImanagerSaolou, which picks what to open from the bean's type.
 */
package com.selvovel.www.proj.saolou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.util.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 扫楼模块的主界面 Adapter
 *
 */
public class SaolouMainAdapter extends BaseAdapter {

	/**
	 * list is what the menu shows; tempList is where setNewMessageCount builds the replacement.
	 */
	private List<SaolouBean> list = new ArrayList<SaolouBean>();
	private List<SaolouBean> tempList = new ArrayList<SaolouBean>();
	/**
	 * Kept for the inflater and for the callback cast in the constructor.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ImanagerSaolou imanagerSaolou;

	public SaolouMainAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Throws ClassCastException if the Context does not implement ImanagerSaolou.
		imanagerSaolou = (ImanagerSaolou)this.context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		// Recycled rows are reused, so every field below is set again on each bind.
		if(view == null) {
			view = inflater.inflate(R.layout.sl_plan_main_item_n, null);
		}
		TextView img_saolou = (TextView)view.findViewById(R.id.img_saolou);
		TextView main_name = (TextView)view.findViewById(R.id.main_name);
		TextView tip = (TextView)view.findViewById(R.id.message_read_n);
		// Final so the click listener captures this row's bean; a recycled row gets a new listener
		// bound to the bean now at its position.
		final SaolouBean bean = list.get(position);
		main_name.setText(bean.getItemName());
		
		img_saolou.setBackgroundResource(bean.getSourceId());
		// For a count of 3 the badge reads "3"; zero or less hides it, and the hide branch is
		// needed because a recycled row may still show an earlier badge.
		if(bean.getCount() > 0) {
			tip.setVisibility(View.VISIBLE);
			tip.setText(bean.getCount() + "");
		} else {
			tip.setVisibility(View.GONE);
		}
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imanagerSaolou.openDialog(bean);
			}
		});
		return view;
	}
	
	/**
	 * Appends without clearing, so a second call would show every entry twice; setNewMessageCount replaces
	 * the list instead. The add order sets the menu order and matches setNewMessageCount.
	 */
	public void setData() {
		SaolouBean bean_xxx = new SaolouBean(R.drawable.xinxiaoxi, "新消息", 0, Const.Saolou.new_task);
		SaolouBean bean_wdrw = new SaolouBean(R.drawable.woderenwu, "参与的任务", 0, Const.Saolou.my_task);
		SaolouBean bean_frrw = new SaolouBean(R.drawable.faburenwu, "发布任务", 0, Const.Saolou.send_task);
		SaolouBean beanYf = new SaolouBean(R.drawable.yifarenwu, "已发任务", 0, Const.Saolou.sended_task);
		SaolouBean bean_xxwh = new SaolouBean(R.drawable.xinxiweihu, "信息维护", 0, Const.Saolou.school_info);
		SaolouBean beanTj = new SaolouBean(R.drawable.tongjifenxi, "统计分析", 0, Const.Saolou.statistic);
		list.add(bean_xxx);
		list.add(bean_wdrw);
		list.add(bean_frrw);
		list.add(beanYf);
		list.add(bean_xxwh);
		list.add(beanTj);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds all six entries and replaces the whole list instead of changing one bean, so
	 * duplicates left by an earlier setData are dropped too.
	 */
	public void setNewMessageCount(int count) {
		SaolouBean bean_xxx = new SaolouBean(R.drawable.xinxiaoxi, "新消息", 0, Const.Saolou.new_task);
		// A count of 0 or less skips setCount, so the entry keeps the count its constructor gave;
		// only the new-message entry can get a count here.
		if(count > 0) {
			bean_xxx.setCount(count);
		}
		SaolouBean bean_wdrw = new SaolouBean(R.drawable.woderenwu, "参与的任务", 0, Const.Saolou.my_task);
		SaolouBean bean_frrw = new SaolouBean(R.drawable.faburenwu, "发布任务", 0, Const.Saolou.send_task);
		SaolouBean beanYf = new SaolouBean(R.drawable.yifarenwu, "已发任务", 0, Const.Saolou.sended_task);
		SaolouBean bean_xxwh = new SaolouBean(R.drawable.xinxiweihu, "信息维护", 0, Const.Saolou.school_info);
		SaolouBean beanTj = new SaolouBean(R.drawable.tongjifenxi, "统计分析", 0, Const.Saolou.statistic);
		// Clearing tempList first keeps repeated calls from growing it; list is then cleared and
		// refilled in one step before a single refresh.
		tempList.clear();
		tempList.add(bean_xxx);
		tempList.add(bean_wdrw);
		tempList.add(bean_frrw);
		tempList.add(beanYf);
		tempList.add(bean_xxwh);
		tempList.add(beanTj);
		this.list.clear();
		this.list.addAll(tempList);
		this.notifyDataSetChanged();
	}
	/**
	 * Implemented by the hosting Context; openDialog receives the bean of the tapped row.
	 */
	public interface ImanagerSaolou{
		public void openDialog(SaolouBean bean);
	}

}

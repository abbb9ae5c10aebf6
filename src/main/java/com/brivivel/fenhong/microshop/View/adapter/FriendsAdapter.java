/*
 * Feeds a two-level tree list with three fixed groups, whose children are taken from one flat list
 * of friends. A friend belongs to a group when its friend_style equals that group's index, so a
 * style outside 0 to 2 never appears. Children are not stored per group: getAGroup filters the
 * whole list again for each count, child lookup and child view. The tree header's click status is
 * kept per group in groupStatusMap.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.Friends;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.toolkits.widgets.CircleImageView;
import com.brilelia.ui.IphoneTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter
{
	private Context mContext;
	/**
	 * The order of these names fixes what each group index means, and friend_style is matched
	 * against that index.
	 */
	private String[] groups = { "我的好友", "我的关注", "我的粉丝" };
	private List<Friends> list = new ArrayList<Friends>();
	public BitmapUtils bUtils;
	public Boolean picmode = false;
	/**
	 * Maps a group index to the status last reported for it through onHeadViewClick.
	 */
	private HashMap<Integer, Integer> groupStatusMap;// 控制分组的显示与隐藏

	public FriendsAdapter(Context c)
	{
		mContext = c;
		bUtils = new BitmapUtils(c);
		groupStatusMap = new HashMap<Integer, Integer>();
		picmode = PreferenceUtils.getPrefBoolean(mContext, "picmode", false);
	}

	public void setList(List<Friends> lst)
	{
		list = lst;
	}

	public List<Friends> getList()
	{
		return list;
	}

	public void addList(List<Friends> lst)
	{
		list.addAll(lst);
	}

	/**
	 * Builds a new filtered list in flat-list order. For example, styles [0, 2, 0] give group 0
	 * the first and third friends, so child position 1 there is the third friend.
	 */
	public List<Friends> getAGroup(int groupPosition)
	{

		List<Friends> lst = new ArrayList<Friends>();
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).getFriend_style() == groupPosition)
				lst.add(list.get(i));
		}
		return lst;
	}

	// 返回父列表个数
	@Override
	public int getGroupCount()
	{
		return groups.length;
	}

	// 返回子类个数
	@Override
	public int getChildrenCount(int groupPosition)
	{
		return getAGroup(groupPosition).size();
	}

	// 返回父类对象
	@Override
	public Object getGroup(int groupPosition)
	{
		return groups[groupPosition];
	}

	/**
	 * Unlike getChildrenCount, this returns the size of the whole flat list across all groups.
	 */
	@Override
	public int getChildCount(int groupPosition)
	{
		return list.size();
	}

	// 返回子类对象
	@Override
	public Friends getChild(int groupPosition, int childPosition)
	{
		// childPosition counts within the filtered group, not within the flat list.
		return getAGroup(groupPosition).get(childPosition);
	}

	// 返回父类id
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	// 返回子类id
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// The id is only the position inside the group, so the same id appears in different
		// groups; this matches hasStableIds returning false.
		return childPosition;
	}

	// hasStableIds() 方法是指id对应的对象在改变时是否可以保持一致
	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.contact_buddy_list_group, null);
			new GrpViewHolder(convertView);
		}
		GrpViewHolder holder = (GrpViewHolder) convertView.getTag();
		holder.group_name.setText(groups[groupPosition]);
		// The count view is made invisible on every bind, so it still takes up its space in the
		// layout.
		holder.online_count.setVisibility(View.INVISIBLE);
		if (isExpanded)
		{
			holder.group_indicator.setImageResource(R.drawable.indicator_expanded);
		} else
		{
			holder.group_indicator.setImageResource(R.drawable.indicator_unexpanded);
		}
		return convertView;
	}

	public class GrpViewHolder
	{
		ImageView group_indicator;
		TextView group_name, online_count;

		public GrpViewHolder(View v)
		{
			group_indicator = (ImageView) v.findViewById(R.id.group_indicator);
			group_name = (TextView) v.findViewById(R.id.group_name);
			online_count = (TextView) v.findViewById(R.id.online_count);
			v.setTag(this);
		}
	}

	// 对子类的操作
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.contact_list_item_for_buddy, null);
			new ChildViewHolder(convertView);
		}
		// The group is filtered once here and reused for each field of this row.
		List<Friends> lst = getAGroup(groupPosition);
		ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
		holder.contact_list_item_name.setText(lst.get(childPosition).getMember_name());
		holder.contact_list_item_state.setText(lst.get(childPosition).getShop_scope());// 详细信息
		// The logo is loaded only when it is non-null and matches Patterns.WEB_URL; otherwise a
		// fixed default portrait URL is shown.
		if (lst.get(childPosition).getShop_logo() != null
				&& Patterns.WEB_URL.matcher(lst.get(childPosition).getShop_logo()).matches())
			bUtils.display(holder.icon, lst.get(childPosition).getShop_logo());// 图片
		else
			bUtils.display(holder.icon, "http://shop.example/data/upload/shop/common/default_user_portrait.gif");// 图片
		return convertView;
	}

	public class ChildViewHolder
	{
		CircleImageView icon;
		ImageView stateicon, online_mode;
		TextView contact_list_item_name, contact_list_item_state;

		public ChildViewHolder(View v)
		{
			icon = (CircleImageView) v.findViewById(R.id.icon);
			stateicon = (ImageView) v.findViewById(R.id.stateicon);
			contact_list_item_name = (TextView) v.findViewById(R.id.contact_list_item_name);
			contact_list_item_state = (TextView) v.findViewById(R.id.contact_list_item_state);
			online_mode = (ImageView) v.findViewById(R.id.online_mode);
			v.setTag(this);
		}
	}

	// 当选择子节点的时候，调用该方法
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha)
	{

	}

	@Override
	public void onHeadViewClick(int groupPosition, int status)
	{

		// A later click on the same group replaces the status stored earlier.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition)
	{
		// A group that has never been clicked reports status 0.
		if (groupStatusMap.containsKey(groupPosition))
		{
			return groupStatusMap.get(groupPosition);
		} else
		{
			return 0;
		}
	}
}
